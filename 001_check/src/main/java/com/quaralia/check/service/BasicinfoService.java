/*
 * Runs every registered BasicInfoApi check against the same request in parallel and concatenates
 * their result lists, in the order the map's values are iterated.
 */
package com.quaralia.check.service;

import com.quaralia.check.api.BasicInfoApi;
import com.quaralia.check.mvc.bean.BasicInfoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.servlet.http.HttpServletRequest;

public class BasicinfoService {

    public List<BasicInfoModel> getBasicinfo(HttpServletRequest request,
            Map<String, BasicInfoApi> map) throws Exception {
        // 返回值
        List<BasicInfoModel> infolist = new ArrayList<>();
        // An empty map returns an empty list without creating a pool.
        if (map.values().size() > 0) {
            // 线程实例化，可根据业务重写该类，如线程数量
            ExecutorService executor = Executors.newCachedThreadPool();
            // 建立线程队列
            List<FutureTask<List<BasicInfoModel>>> taskList = new ArrayList<>();
            // 循环处理基础信息实例化类
            for (BasicInfoApi api : map.values()) {
                // Each task captures the shared request. A new cached pool gives every api its own
                // thread.
                FutureTask<List<BasicInfoModel>> futureTask = new FutureTask<>(new Callable<List<BasicInfoModel>>()
                {
                    @Override
                    public List<BasicInfoModel> call() throws Exception {
                        return api.checkBasicInfo(request);
                    }
                });
                // 拼入线程队列
                executor.submit(futureTask);
                taskList.add(futureTask);
            }
            for (FutureTask<List<BasicInfoModel>> item : taskList) {
                // get blocks until that task ends. A failure surfaces as an ExecutionException and
                // leaves the method before shutdown is reached.
                infolist.addAll(item.get());
            }
            executor.shutdown();
        }
        return infolist;
    }
}
