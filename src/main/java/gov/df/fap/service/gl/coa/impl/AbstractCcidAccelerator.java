/*
 * Produces a code combination for a chart of accounts through a fixed sequence of hooks: derive an
 * input combination, try the cache, try the database, and otherwise build and save a new one and
 * check it. Any result that has a key is staged in a per-thread map and then copied into the
 * subclass's cache. The base hooks return null or false, so by default each call builds and saves
 * through CoaService and nothing is cached.
 */
package gov.df.fap.service.gl.coa.impl;

import gov.df.fap.api.gl.coa.CodeCombination;
import gov.df.fap.bean.gl.coa.FCoaDTO;
import gov.df.fap.service.util.dictionary.interfaces.Cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 要素组合生成的流程: 来源组合 -> 缓存 -> 数据库 -> 由要素构造组合并算出 CCID (新的记入 gl_ccids) -> 检查 -> 持久化缓存
 */
public abstract class AbstractCcidAccelerator {

	/**
	 * Capacity that subclasses apply to their cache.
	 */
	protected static int ccidCacheSize = 10000;

	/** 本次生成的 CcidCacheKey -> CodeCombination, 生成完后持久化 */
	protected static ThreadLocal preCcidGenCache = new ThreadLocal() {
		protected Object initialValue() {
			return new HashMap();
		}
	};

	@Autowired
	protected CoaService coaService;

	@Autowired
	protected CoaDao coaDao;

	public CodeCombination generateCcid(FCoaDTO coa, Object elementsContainer, int setYear, boolean misMatch) throws CodeCombinationConflictException {
		try {
			CodeCombination inputCodeCmb = getInputCodeCombination(coa, elementsContainer);
			// Without an input combination there is no key, so the cache lookup and staging are
			// both skipped.
			CcidCacheKey key = inputCodeCmb == null ? null : new CcidCacheKey(coa.getCoaId(), inputCodeCmb.getCcid());
			// The cache is read only when allowCcidGenCache returns true, but with a key, results
			// are written to it through persistCache whatever that flag says.
			if (key != null && allowCcidGenCache()) {
				CodeCombination cached = (CodeCombination) getCache().getCacheObject(key);
				if (cached != null) {
					return cached;
				}
			}
			// The database lookup needs an input combination to work from.
			CodeCombination newCodeCmb = inputCodeCmb == null ? null : getDbCodeCombination(coa, inputCodeCmb);
			if (newCodeCmb == null) {
				newCodeCmb = coaService.saveCodeCombination(coa, buildCcidObject(coa, elementsContainer, setYear, misMatch));
				// The check runs only on newly saved results, not on cache or database hits.
				checkGenerateResult(inputCodeCmb, newCodeCmb);
			}
			if (key != null) {
				((Map) preCcidGenCache.get()).put(key, newCodeCmb);
				persistCache();
			}
			return newCodeCmb;
		} finally {
			((Map) preCcidGenCache.get()).clear();
		}
	}

	/** 由要素构造要素组合对象 (要素编码 -> ElementInfo) */
	protected Object buildCcidObject(FCoaDTO coa, Object elementsContainer, int setYear, boolean misMatch) {
		return coaService.doPreCcidTrans(coa, elementsContainer, setYear);
	}

	/** 数据库中已有的结果, 没有时为 null */
	protected CodeCombination getDbCodeCombination(FCoaDTO targetCoa, CodeCombination sourceCodeCmb) {
		return null;
	}

	/** 本次的结果放入缓存 */
	protected void persistCache() {
		// Copies every staged entry; within generateCcid this is just the current result, since
		// staging is cleared after each call.
		for (Iterator it = ((Map) preCcidGenCache.get()).entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			getCache().addCacheObject(entry.getKey(), entry.getValue());
		}
	}

	/** 传入的要素组合 (来源), 没有时为 null */
	protected CodeCombination getInputCodeCombination(FCoaDTO targetCoa, Object elementsContainer) {
		return null;
	}

	public abstract Cache getCache();

	protected void checkGenerateResult(CodeCombination inputCodeCmb, CodeCombination newCodeCmb) {
	}

	protected boolean allowCcidGenCache() {
		return false;
	}
}
