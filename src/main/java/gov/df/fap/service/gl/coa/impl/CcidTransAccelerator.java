/*
 * Converts an element combination (CCID) from a source chart of accounts into a target chart,
 * keeping a shared cache of source-to-target mappings. buildCcidObject gets the converted object
 * from the COA service and, when fuzzy matching applies, lets ccidFuzzyMatch try level-branched
 * candidates against the database. getDbCodeCombination returns same-chart input as is and
 * otherwise asks the DAO for a stored mapping. persistCache moves pending mappings from
 * preCcidGenCache into the static ccidGenCache and writes them to the table.
 */
package gov.df.fap.service.gl.coa.impl;

import gov.df.fap.api.dictionary.ElementInfo;
import gov.df.fap.api.gl.coa.CodeCombination;
import gov.df.fap.bean.gl.coa.FCoaDTO;
import gov.df.fap.bean.gl.coa.FCoaDetail;
import gov.df.fap.service.dictionary.elecache.DefaultCacheFactory;
import gov.df.fap.service.gl.configure.impl.EngineConfiguration;
import gov.df.fap.service.util.dictionary.interfaces.Cache;
import gov.df.fap.service.util.gl.coa.SimpleCodeCombination;
import gov.df.fap.util.Properties.PropertiesUtil;
import gov.df.fap.util.StringUtil;
import gov.df.fap.util.number.NumberUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;

/**
 * @说明：会计要素组合加速器,不同科目体系之间的要素组合转换
 */
@Component("CcidTransAccelerator")
public class CcidTransAccelerator extends AbstractCcidAccelerator implements CcidAccelerator {

    private static final Log      log            = LogFactory.getLog(CcidTransAccelerator.class);

    /**
     * Static, so every instance of this class shares one conversion cache, whose capacity is set
     * once when the class loads.
     */
    protected static Cache        ccidGenCache   = DefaultCacheFactory.getInstance().getCacheInstance();

    static {
        ccidGenCache.setCacheCapability(ccidCacheSize);
    }

    /**
     * Returns the plain converted object when fuzzy matching is skipped or finds nothing.
     */
    @Override
    protected Object buildCcidObject(FCoaDTO coa, Object elementsContainer, int setYear, boolean misMatch) {
        Object objectTrans = coaService.doPreCcidTrans(coa, elementsContainer, setYear);
        // Fuzzy matching runs only when misMatch is true, the chart has an auto-level element and
        // the engine configuration allows fuzzy matching.
        if (misMatch && coa.hasAutoLevelElement() && EngineConfiguration.getConfig().isAllowElementFuzzyMatch()) {
            //DEMO: 根据传入的要素，模糊匹配levelNum对应的要素，有可能找到对应可用的要素组合(CCID)
            Object fuzzyMatchResult = ccidFuzzyMatch(coa, objectTrans);
            if (fuzzyMatchResult != null)
                return fuzzyMatchResult;
        }
        return objectTrans;
    }

    /**
     * Starts with the converted object as the only candidate and returns the candidate whose CCID
     * and MD5 equal the first query hit, or null when nothing matches.
     */
    private Object ccidFuzzyMatch(FCoaDTO coa, Object objectTrans) {
        List ccidObjects = new LinkedList();
        ccidObjects.add(objectTrans);
        ElementInfo elementInfo = null;
        for (int i = 0; i < coa.size(); i++) {
            FCoaDetail coaDetail = coa.get(i);
            elementInfo = (ElementInfo) PropertiesUtil.getProperty(objectTrans, coaDetail.getEleCode());
            if (elementInfo != null) {
                addElementInfo(ccidObjects, coaDetail, elementInfo);
            }
            // A level number of -2 marks the element to branch on, replacing every candidate with
            // copies for each ancestor level.
            if (elementInfo != null && coaDetail.getLevelNum() == -2) {
                //Step4. 构造多份要素组合,存储可能符合模糊查询的要素组合,典型的是需要级次处理的要素，例如会计科目
                ccidObjects = branchCcidTransObjects(ccidObjects, coaDetail, elementInfo);
            }
        }

        // Each candidate gets its own CCID, MD5 and chart id, which the match loop below reads
        // back.
        for (Iterator it = ccidObjects.iterator(); it.hasNext();) {
            Object ccidObject = it.next();
            CodeCombination codeCmb = coaService.caculateCcidWithElementInfo(coa, ccidObject);

            //Step6. 将计算的要素组合的CCID，MD5设置到传入的要素组合对象ccidObject中
            PropertiesUtil.setProperty(ccidObject, "ccid", new Long(codeCmb.getCcid()));
            PropertiesUtil.setProperty(ccidObject, "md5", codeCmb.getMd5());
            PropertiesUtil.setProperty(ccidObject, "coa_id", codeCmb.getCoaId());
        }
        List fuzzyQueryResult = coaDao.fuzzyQueryCcid(coa, ccidObjects);

        CodeCombination fuzzyMatchOne = null;
        // Several hits are only logged; the first one in the returned order is used.
        if (fuzzyQueryResult.size() > 1) {
            log.info("要素模糊匹配出多个要素组合(CCID),有可能导致错误数据!");
        }

        if (fuzzyQueryResult.size() > 0) {
            fuzzyMatchOne = (CodeCombination) fuzzyQueryResult.get(0);
            for (Iterator it = ccidObjects.iterator(); it.hasNext();) {
                Object ccidObject = it.next();
                // The ccid property was set as a Long above, so this cast and unboxing succeed for
                // each candidate.
                long ccid = (Long) PropertiesUtil.getProperty(ccidObject, "ccid");
                String md5 = (String) PropertiesUtil.getProperty(ccidObject, "md5");
                if (ccid == fuzzyMatchOne.getCcid() && StringUtil.equals(md5, fuzzyMatchOne.getMd5()))
                    return ccidObject;
            }
        }
        return null;
    }

    /**
     * Writes the same element under the detail's element code into each candidate, overwriting any
     * earlier value.
     */
    private void addElementInfo(List ccidTransObjects, FCoaDetail coaDetail, ElementInfo elementInfo) {
        for (int i = 0; i < ccidTransObjects.size(); i++) {
            Object ccidTransObject = ccidTransObjects.get(i);
            PropertiesUtil.setProperty(ccidTransObject, coaDetail.getEleCode(), elementInfo);
        }
    }

    /**
     * Returns a new list with one shallow HashMap copy per level from the element up to, but not
     * including, its root; for example element, parent, root gives two copies per candidate, so
     * three candidates become six, and a root element gives none. Candidates must be HashMaps,
     * since each is cast and cloned.
     */
    private List branchCcidTransObjects(List ccidTransObjects, FCoaDetail coaDetail, ElementInfo elementInfo) {
        List linkedList = new LinkedList();
        ElementInfo elementInfoPut = null;
        for (int i = 0; i < ccidTransObjects.size(); i++) {
            elementInfoPut = elementInfo;

            HashMap ccidTransObject = (HashMap) ccidTransObjects.get(i);
            while (elementInfoPut != null && !elementInfoPut.isRoot()) {
                HashMap newTransObject = (HashMap) ccidTransObject.clone();
                PropertiesUtil.setProperty(newTransObject, coaDetail.getEleCode(), elementInfoPut);
                linkedList.add(newTransObject);
                elementInfoPut = elementInfoPut.getParent();
            }
        }
        return linkedList;
    }

    /**
     * Returns the source when it already belongs to the target chart, a combination rebuilt from a
     * stored mapping when the DAO finds one, and null otherwise.
     */
    @SuppressWarnings("rawtypes")
    @Override
    protected CodeCombination getDbCodeCombination(FCoaDTO targetCoa, CodeCombination sourceCodeCmb) {
        if (StringUtil.equals(targetCoa.getCoaId(), sourceCodeCmb.getCoaId())) {
            //Step1.如果inputCodeCmb就是目标要素组合，则直接返回
            return sourceCodeCmb;
        }

        // -1 means no stored mapping; the rebuilt combination has no MD5.
        long quickQueryCcid = coaDao.quickQueryCcid(targetCoa, sourceCodeCmb.getCcid());
        if (quickQueryCcid != -1) {
            //表示生成目标要素组合，并且存在数据库
            return new SimpleCodeCombination(quickQueryCcid, targetCoa.getCoaId(), null);
        }
        return null;
    }

    /**
     * Each pending entry, a CcidCacheKey mapped to the target CodeCombination, goes into the
     * shared cache and becomes a row of chart id, source CCID and target CCID as a string; all
     * rows are saved in one DAO call.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    protected void persistCache() {
        Map tempMap = (Map)preCcidGenCache.get();
        List ccidTransCache = new LinkedList();
        //DEMO: 将临时缓存中的映射持久化
        for (Iterator it = tempMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Map cache = new HashMap();
            CcidCacheKey key = (CcidCacheKey) entry.getKey();
            ccidGenCache.addCacheObject(entry.getKey(), entry.getValue()); //纳入缓存中
            cache.put("coa_id", ((CodeCombination) entry.getValue()).getCoaId());
            cache.put("source_ccid", key.getCcid());
            cache.put("target_ccid", StringUtil.toStr(((CodeCombination) entry.getValue()).getCcid()));
            ccidTransCache.add(cache);
        }
        // DEMO: 调用物理表缓存
        coaDao.saveCcidTransCache(ccidTransCache);
    }

    /**
     * Reads ccid, coa_id and md5 from the container; any exception while reading, for example
     * toString on an absent value, yields null.
     */
    @Override
    protected CodeCombination getInputCodeCombination(FCoaDTO targetCoa, Object elementsContainer) {
        try {
            long inputCcid = NumberUtil.toLong(PropertiesUtil.getProperty(elementsContainer, "ccid").toString());
            String sourceCoaId = PropertiesUtil.getProperty(elementsContainer, "coa_id").toString();
            String inputMd5 = (String) PropertiesUtil.getProperty(elementsContainer, "md5");
            return new SimpleCodeCombination(inputCcid, sourceCoaId, inputMd5);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public Cache getCache() {
        return ccidGenCache;
    }

    /**
     * Left empty, so conversions get no result check.
     */
    @Override
    @SuppressWarnings("rawtypes")
    protected void checkGenerateResult(CodeCombination inputCodeCmb, CodeCombination newCodeCmb) {

    }

    /**
     * Whether conversions use the generation cache depends only on the engine's trans-cache flag.
     */
    @Override
    protected boolean allowCcidGenCache() {
        return EngineConfiguration.getConfig().isEnableCcidTransCache();
    }

}
