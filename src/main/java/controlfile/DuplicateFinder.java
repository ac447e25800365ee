/*
 * Finds duplicate files by consuming the per-directory ScanResult objects that a scanner delivers
 * through the AnalysisListener callbacks. onStart submits the same analyzeTask once per pool
 * thread; the tasks meet at setupBarrier, whose action prepares the shared DuplicateCollector, and
 * then drain taskQueue into it. finish puts an end marker in the queue, and the task that takes it
 * shuts the pool down so that the others leave their loops. When all tasks reach finishBarrier,
 * its action finishes the collector, opens readyLatch and calls the callback, and the getters and
 * deleteDuplicates wait on that latch.
 */
package controlfile;

import com.manager.explorer.pop.app.analysis.AnalysisListener;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class DuplicateFinder
        implements
        AnalysisListener
{

    private final static String TAG = "DuplicateFinder";

    private final String rootPath;
    private final CacheCleaner.ResultCallback callback;
    private final CyclicBarrier setupBarrier;
    private final CyclicBarrier finishBarrier;

    /**
     * Bounded to 4096 entries, so onMediaFile blocks the producing scanner thread when the
     * analysis tasks fall behind.
     */
    private final BlockingQueue<ScanResult> taskQueue;
    private ExecutorService executor;
    private final DuplicateCollector result ;
    private final int threadCount ;
    private volatile boolean running;

    /**
     * Created anew in each onStart and counted down in onAnalysisDone; the getters depend on
     * onStart having run, because the latch does not exist before it.
     */
    private CountDownLatch readyLatch;
    private List<String> paths;


    private final Runnable analyzeTask = new Runnable() {
        // A single instance serves every thread, so this flag is shared, and the compareAndSet
        // below lets only the task that took the end marker shut the pool down.
        private AtomicBoolean finishFlag = new AtomicBoolean(false);

        @Override
        public void run() {
            try {
                setupBarrier.await();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            catch (BrokenBarrierException e) {
                e.printStackTrace();
            }

            ScanResult scanResult;
            while (running) {
                try {
                    scanResult = taskQueue.take();

                    if (scanResult.isEndMarker()) {
                        finishFlag.set(true);
                        break;
                    }
                    // Directories without files, such as empty ones, give the collector nothing to
                    // compare.
                    if (scanResult.getFileCount() == 0) {
                        continue;
                    }
                    result.collect(scanResult);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            // shutdownNow interrupts every pool thread, this one included, which ends the other
            // tasks blocked in take. Thread.interrupted clears this thread's own flag so that its
            // await on finishBarrier does not fail at once.
            if (finishFlag.compareAndSet(true, false)) {
                // 取消全部任务
                executor.shutdownNow();
                Thread.interrupted();
            }

            try {
                // The barrier action runs only when all threadCount tasks have arrived, which is
                // why the other tasks must first be pulled out of take.
                finishBarrier.await();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            catch (BrokenBarrierException e) {
                e.printStackTrace();
            }

            Logger.info(TAG, "exit the duplicate analyze task!");
        }
    };


    public DuplicateFinder(String path, CacheCleaner.ResultCallback callback)
    {
        this.rootPath = path;
        this.callback = callback;
        this.result = new DuplicateCollector(0);
        // One thread more than the core count, for example 5 threads on 4 cores; both barriers use
        // this number as their party count.
        this.threadCount = Runtime.getRuntime().availableProcessors() + 1;
        this.taskQueue = new LinkedBlockingQueue<>(4096);
        this.setupBarrier = new CyclicBarrier(threadCount, new Runnable() {
            @Override
            public void run() {
                onSetupDone();
            }
        });

        this.finishBarrier = new CyclicBarrier(threadCount, new Runnable() {
            @Override
            public void run() {
                onAnalysisDone();
            }
        });
        this.executor = Executors.newFixedThreadPool(threadCount,
                new NamedThreadFactory("DupFileAnalyzer"));

    }

    /**
     * Uses rootPath rather than its path argument and checks the categories in the same order as
     * the scanner's analyzer choice, returning 1 to 5 for the first match and -1 when none
     * matches.
     */
    private int getAnalyzeType(String path)
    {
        if (PathUtils.isMusicPath(this.rootPath)) {
            return 1;
        }
        else if (PathUtils.isImagePath(this.rootPath) || PathUtils.isPhotoPath(this.rootPath)) {
            return 2;
        }
        else if (PathUtils.isVideoPath(this.rootPath)) {
            return 3;
        }
        else if (PathUtils.isDocumentPath(this.rootPath)) {
            return 4;
        }
        else if (PathUtils.isType9AltPath(this.rootPath)) {
            return 5;
        }
        else {
            return -1;
        }
    }


    /**
     * Runs as the finishBarrier action on the last task to arrive. Counting down the latch
     * releases threads waiting in the getters, and the callback receives rootPath with the fixed
     * values 13 and false.
     */
    private void onAnalysisDone()
    {
        this.result.finish();
        this.readyLatch.countDown();

        // 通知完成分析
        if (this.callback != null) {
            this.callback.onResult(this.rootPath, 13, false);
        }
    }

    /**
     * Runs once per run, on the last task to reach setupBarrier, so the collector is reset before
     * any task calls collect.
     */
    private void onSetupDone()
    {
        this.result.reset();
        this.result.setAnalyzeType(getAnalyzeType(this.rootPath));
        this.result.setRootPaths(this.paths);
    }


    @Override
    public void onStart(List<String> paths) {

        // Synchronized so that two starts cannot interleave their resets; both barriers are reset
        // to rearm them in case an earlier run left them broken.
        synchronized (this) {
            this.paths = paths;
            this.readyLatch = new CountDownLatch(1);
            this.finishBarrier.reset();
            this.setupBarrier.reset();
            this.running = true;

            // An end marker or a cancel shuts the executor down, so a new pool is created for
            // the next run.
            if (this.executor.isShutdown()) {
                this.executor = Executors.newFixedThreadPool(threadCount,
                        new NamedThreadFactory("DupFileAnalyzer"));
            }
            for (int i = 0; i < this.threadCount; i++) {
                this.executor.execute(this.analyzeTask);
            }
        }
    }

    @Override
    public synchronized void finish()
    {
        Logger.debug(TAG, "结束重复文件分析...");
        // Queues a single end marker behind everything already queued, so the task that takes it
        // does so only after the earlier results have been taken.
        this.onMediaFile(new ScanResult(true));
    }

    public synchronized void cancel()
    {
        Logger.debug(TAG, "取消重复文件分析！！");
        // Does nothing once the pool is already shut down, for example after the end marker has
        // been handled. Otherwise it clears running and interrupts the tasks, and those blocked in
        // take leave their loop and still go on to finishBarrier.
        if (!this.executor.isShutdown()) {
            this.running = false;
            this.result.cancel();
            this.executor.shutdownNow();
        }
    }

    @Override
    public void onMediaFile(ScanResult scanResult)
    {
        try {
            // put blocks while the queue holds 4096 items; an interrupt during that wait is
            // printed, and the result is dropped.
            this.taskQueue.put(scanResult);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public ListGroupResult getDuplicateResult(String path,int fileType)
    {
        try {
            // Blocks until onAnalysisDone counts the latch down, then builds the groups for
            // fileType from the collector; the path argument is not used.
            this.readyLatch.await();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return DuplicateResultBuilder.buildGroupResult(result,fileType);
    }

    public GroupResult getFileResult(String path)
    {
        try {
            // Waits on the same latch before summarising the collector; the path argument is not
            // used.
            this.readyLatch.await();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return DuplicateResultBuilder.buildFileSummary(result);
    }

    public boolean deleteDuplicates(List<DuplicateDeleteParam> deleteParams)
    {
        try {
            // Deletion waits for the analysis to finish, so it works on the complete duplicate
            // groups.
            this.readyLatch.await();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return this.result.delete(deleteParams);
    }
}
