/*
 * Keeps one background job registered with the platform JobScheduler, so that each start command
 * builds a fresh job description and replaces whatever the app had scheduled. The job needs no
 * network, no charging and no idle device, and it is persisted across reboots. On API 24 and later
 * it is a one-shot job due 60 to 61 seconds after scheduling; on earlier versions it is a job that
 * repeats every 60 seconds. When the job fires, onStartJob only logs and reports the work as
 * already finished.
 */
package com.priravan.market.app;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import unnamed.Logger;

/**
 * 任务调度Service：负责调度AnzhiMarket各个任务
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AnzhiTaskService extends JobService {

    /**
     * buildJobInfo uses the current value as the job id and then increments it, so one service
     * instance hands out ids 1, 2, 3 and so on.
     */
    int jobIdCounter = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.log("---Market job onStartCommand");

        // buildJobInfo returns null if the builder rejects its settings, and scheduleJob checks
        // for that.
        scheduleJob(buildJobInfo());

        // START_NOT_STICKY means the system does not recreate the service just to redeliver this
        // command after the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        Logger.log("---Market job onStartJob:" + jobParameters.getJobId());

        // false means the work is complete when this returns, so the job and its wakelock are
        // released at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        Logger.log("---Market job onStopJob:" + jobParameters.getJobId());

        // Returning false asks the scheduler not to reschedule a job that was stopped before it
        // finished.
        return false;
    }

    public void scheduleJob(JobInfo job) {

        if (job == null) {
            Logger.log("---Market job is null ,return ");
            return;
        }
        //调度
        try {
            JobScheduler devJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // cancelAll removes every job this app has scheduled, not only the ones from this
            // service, so the pending count logged below should be 0 or 1.
            devJobScheduler.cancelAll();
            int sresult = devJobScheduler.schedule(job);

            Logger.log("---Market job schedule result :" + sresult);
            Logger.log("---Market job pendding count:" + devJobScheduler.getAllPendingJobs().size());

        } catch (Exception e) {
            Logger.log("---Market job schedule error!");
            Logger.logError(e);
        }
    }

    public JobInfo buildJobInfo() {

        JobInfo.Builder builder = new JobInfo.Builder(
                jobIdCounter++,
                new ComponentName(this, AnzhiTaskService.class));

        // 不要求网络
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
        // 重启后继续有效
        builder.setPersisted(true);
        // 不需要充电
        builder.setRequiresCharging(false);
        // 设备不需要空闲
        builder.setRequiresDeviceIdle(false);

        // From API 24, periodic intervals below 15 minutes are raised to 15 minutes, so a
        // 60-second period would not hold; a minimum latency of 60000 ms and a deadline of 61000
        // ms are used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logger.log("---Market job API >= 24");
            builder.setMinimumLatency(60 * 1000);
            builder.setOverrideDeadline(61 * 1000);
            builder.setBackoffCriteria(60 * 1000, JobInfo.BACKOFF_POLICY_LINEAR);
        } else {
            //非N的话，使用setPeriodic
            builder.setPeriodic(60 * 1000);
        }
        JobInfo job = null;
        // build() throws IllegalArgumentException for invalid combinations of settings, and in
        // that case null is returned and nothing is scheduled.
        try {
            job = builder.build();
        } catch (IllegalArgumentException ie) {
            Logger.logError(ie);
        }

        return job;
    }
}
