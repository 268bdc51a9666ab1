/*
 * Holds region copy executors in five lists, one per priority 0 to 4, and runs them in ascending
 * priority order for a copy request. Executors register through addRegionConfigCopyExecutor, which
 * files each one under its clamped priority and skips one already present in that list.
 * copyConfigAction walks queue 0 through queue 4, calling each executor's copyConfig in
 * registration order and collecting one success line per executor. The first failure stops the
 * whole run.
 */
package gov.df.fap.service.regionconfig;

import com.alibaba.fastjson.JSON;

import gov.df.fap.api.regionconfig.IRegionConfigCopyExecutor;
import gov.df.fap.api.regionconfig.IRegionConfigCopyManager;
import gov.df.fap.bean.region.RgCopyInfo;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p/>
 * 功能：区划数据复制管理器，控制并调度各个应用数据表的复制顺序；所有需要复制区划数据应该事先
 * 注册一个 RegionConfigCopyExecutor 的扩展实现类，注册相应的复制优先级，优先级数字越小，执行越靠前！
 */
@Service
public class RegionConfigCopyManager implements IRegionConfigCopyManager {
    private static final Logger logger = LoggerFactory.getLogger(RegionConfigCopyManager.class);

    //复制器队列，优先级递减
    private ArrayList<ArrayList<IRegionConfigCopyExecutor>> executorQueues;

    //构造函数
    public RegionConfigCopyManager() {
        // The queues are built at construction, so executors can register before any copy request
        // arrives.
        initExecutorQueues();
    }

    // 初始化 0~4 五个优先级队列
    private void initExecutorQueues() {
        if (null == executorQueues) {
            executorQueues = new ArrayList<ArrayList<IRegionConfigCopyExecutor>>();

            // The list index equals the priority, so queue i holds the executors whose priority is
            // i.
            for (int i = 0; i <= 4; i++) {
                ArrayList<IRegionConfigCopyExecutor> queue = new ArrayList<IRegionConfigCopyExecutor>();
                executorQueues.add(queue);
            }
        }
    }

    //通过优先级获取
    private ArrayList<IRegionConfigCopyExecutor> getExecutorQueue(int priority) {
        // Clamps the same way as RegionConfigCopy.setPriority; for example, -1 maps to queue 0 and
        // 9 maps to queue 4.
        if (priority < 0)
            return executorQueues.get(0);
        else if (priority > 4)
            return executorQueues.get(4);
        else
            return executorQueues.get(priority);
    }

    /**
     * <p/>
     * 方法描述：添加一个区划复制执行器，优先级根据实现类的 getPriority() ，由于存在不同执行器的
     * 注册顺序问题，优先级应该统一进行归类，这样才能按顺序执行区划复制
     * <p/>
     *
     * @param executor
     */
    @Override
    public void addRegionConfigCopyExecutor(IRegionConfigCopyExecutor executor) {
        ArrayList<IRegionConfigCopyExecutor> queue = getExecutorQueue(executor.getPriority());

        // Duplicates are checked only within the chosen queue, using the executor's equals.
        if (!queue.contains(executor)) {
            queue.add(executor);
            logger.debug(">>> 区划复制器 [" + JSON.toJSONString(executor.getAppInfo()) + "] 优先级 " + executor.getPriority() + " 注册成功");
        } else
            logger.debug(">>> 区划复制器 [" + JSON.toJSONString(executor.getAppInfo()) + "] 优先级 " + executor.getPriority() + " 已经存在，不能重复注册");
    }

    //区划复制
    @Override
    public String copyConfigAction(RgCopyInfo rgCopyInfo) throws Exception {
        // Gains one line per executor that succeeds, and stays empty when no executor is
        // registered.
        String retInfo = "";
        System.out.println(">>> 区划复制开始    rgCopyInfo = " + JSON.toJSONString(rgCopyInfo));

        try {
            // 循环所有队列
            for (int i = 0; i < executorQueues.size(); i++) {
                // 取出当前优先级队列
                ArrayList<IRegionConfigCopyExecutor> queue = getExecutorQueue(i);
                logger.debug(">>> 区划复制队列  " + i + " 长度 " + queue.size() + " 循环开始...");

                try {
                    // 遍历队列执行所有管理器
                    for (IRegionConfigCopyExecutor executor : queue) {
                        // Null entries are skipped without any log entry.
                        if (executor != null) {
                            logger.debug(">>> [" + JSON.toJSONString(executor.getAppInfo()) + "] 复制区划...");

                            try {
                                // 执行区划复制
                                executor.copyConfig(rgCopyInfo);
                                retInfo += "\n" + JSON.toJSONString(executor.getAppInfo()) + "复制区划成功！";
                            } catch (Exception e) {
                                // The first failing executor stops every later executor and queue.
                                // The new exception carries only that executor's app info, and
                                // work done by earlier executors is not undone here.
                                throw new Exception("复制区划失败： " + JSON.toJSONString(executor.getAppInfo()));
                            } finally {
                                logger.debug(">>> [" + JSON.toJSONString(executor.getAppInfo()) + "] 复制区划完成");
                            }
                        }
                    }

                } finally {
                    logger.debug(">>> 区划复制队列 " + i + " 长度 " + queue.size() + " 循环结束");
                }
            }
        } finally {
            logger.debug(">>> 区划复制完成    rgCopyInfo = " + JSON.toJSONString(rgCopyInfo));
        }
        // Returned only when every registered executor succeeded.
        return retInfo;
    }

    public void copyYIConfigAction(RgCopyInfo rgCopyInfo) throws Exception {
    }
}
