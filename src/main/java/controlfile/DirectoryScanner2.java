/*
 * Walks one or more directory trees on a fixed pool of worker threads and hands each directory's
 * summary to the registered AnalysisListener objects. startScan queues the root directories, tells
 * listeners onStart, and submits the same scannerTask once per thread. The workers share the
 * pendingDirs queue and the pendingCount counter: each takes a directory, lists it, queues its
 * visible subdirectories and passes its visible files through the FileAnalyzer chosen from the
 * path. When the queue is empty and no directory is still being scanned, the first worker to
 * notice calls stop, which tells listeners finish and shuts the pool down. cancel takes the same
 * path but also marks the run as cancelled.
 */
package controlfile;

import android.text.TextUtils;

import com.manager.explorer.pop.app.analysis.AnalysisListener;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程目录分析器，支持提前取消
 */
public class DirectoryScanner2 {

    private static final String TAG = "DirectoryScanner2";

    private final BlockingQueue<File> pendingDirs;
    /**
     * Counts directories that are queued or still being scanned; it is incremented before each put
     * and decremented only after scanDirectory returns, so it cannot reach zero while a parent is
     * still adding children.
     */
    private final AtomicInteger pendingCount;

    private final AtomicInteger fileCount;
    private final AtomicInteger dirCount;

    private final HiddenFileFilter fileFilter;
    /**
     * Not final because startScan replaces the pool after an earlier stop has shut it down.
     */
    private ExecutorService executor;
    private final FileAnalyzer analyzer;

    private int threadCount = 10; // 设置并发数量
    /**
     * Has one party per worker, so no worker starts taking directories until all threadCount tasks
     * have started; a CyclicBarrier rearms itself after each trip, so later runs can reuse it.
     */
    private final CyclicBarrier startBarrier;    // 线程设置栅栏

    private long startTime;

    /**
     * Set by cancel, or by isCancelled when a worker finds its thread interrupted; cleared again
     * in startScan.
     */
    private volatile boolean cancelled;  // 是否人为取消

    /**
     * Loop condition of every worker; set in startScan and cleared by stop, by checkFinished or
     * after an interrupted take.
     */
    private volatile boolean running;    // 分析任务控制

    public DirectoryScanner2(String rootPath) {
        // 根据手机核心数量动态初始化线程数量
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // Two threads per core, capped at 10: 4 cores give 8 threads, while 8 cores give 16, which
        // is cut to 10.
        threadCount = cpuCount * 2;
        if (threadCount > 10) {
            threadCount = 10;
        }

        this.pendingDirs = new LinkedBlockingQueue<>();
        this.pendingCount = new AtomicInteger(0);
        this.fileFilter = new HiddenFileFilter();

        // The party count must equal the number of tasks startScan submits, and both use
        // threadCount.
        this.startBarrier = new CyclicBarrier(threadCount);

        this.fileCount = new AtomicInteger(0);
        this.dirCount = new AtomicInteger(0);
        this.analyzer = createAnalyzer(rootPath);
        this.executor = Executors.newFixedThreadPool(threadCount, new NamedThreadFactory("Disk Scanner"));
    }


    /**
     * Checks the categories in a fixed order and returns the analyzer of the first match, so a
     * path that passes both the music and the video test gets FirstCategoryAnalyzer; anything
     * unmatched gets DefaultFileAnalyzer.
     */
    private FileAnalyzer createAnalyzer(String rootPath) {
        // 使用分类分析
        if (PathUtils.isMusicPath(rootPath)) {
            return new FirstCategoryAnalyzer();
        } else if (PathUtils.isImagePath(rootPath) || PathUtils.isPhotoPath(rootPath)) {
            return new SecondCategoryAnalyzer();
        } else if (PathUtils.isVideoPath(rootPath)) {
            return new ThirdCategoryAnalyzer();
        } else if (PathUtils.isDocumentPath(rootPath)) {
            return new FourthCategoryAnalyzer();
        } else {
            return new DefaultFileAnalyzer();
        }
    }


    /**
     * Workers iterate this list while addListener and removeListener may change it from other
     * threads; CopyOnWriteArrayList allows that without locking.
     */
    private final List<AnalysisListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Holds the scanner's monitor, so it cannot interleave with startScan. Clearing pendingDirs
     * drops directories that were queued but not yet taken, and shutdownNow interrupts workers
     * blocked in take so that their loops end.
     */
    public void stop() {
        synchronized (DirectoryScanner2.this) {
            Logger.debug(TAG, "目录分析正常结束...");
            running = false;
            pendingDirs.clear();
            // Listeners are told first: shutdownNow also interrupts the worker running this, and
            // an interrupted listener could not queue its end of scan.
            for (AnalysisListener listener : listeners) {
                listener.finish();
            }
            executor.shutdownNow();
        }
    }

    public void cancel() {
        Logger.debug(TAG, "取消目录分析！！");
        // Set before stop so that workers still inside scanDirectory stop walking their current
        // directory at the next child.
        cancelled = true;
        stop();
    }

    public void addListener(AnalysisListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(AnalysisListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns true once cancel has run or the current thread has been interrupted, for example by
     * shutdownNow in stop. An interrupt is copied into cancelled, so later checks on other threads
     * see it even without their own interrupt.
     */
    private boolean isCancelled() {
        if (cancelled) {
            Logger.debug(TAG, "收到线程中断！！");
            return true;
        }
        if (Thread.currentThread().isInterrupted()) {
            Logger.debug(TAG, "收到线程中断！！");
            cancelled = true;
            return true;
        }
        return false;
    }


    /**
     * Called by a worker for one dequeued directory, which dirCount counts even when listing
     * fails. A null listing produces no result at all, while an empty listing produces a
     * ScanResult holding only the path.
     */
    private void scanDirectory(File dir) throws InterruptedException {
        dirCount.incrementAndGet();

        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Paths handed to listeners always end in a slash: /sdcard/Music becomes /sdcard/Music/.
        String dirPath = dir.getPath() + "/";
        if (children.length == 0) {
            // 空目录
            ScanResult result = new ScanResult(dirPath);
            for (AnalysisListener listener : listeners) {
                listener.onMediaFile(result);
            }
            return;
        }

        File file;
        long subTotal = 0L;
        // Both arrays are sized for the case where every child is a directory or every child is a
        // file. The local dirCount and fileCount shadow the fields and count the filled slots of
        // each array.
        File[] tmpDirs = new File[children.length];
        File[] tmpFiles = new File[children.length];
        int dirCount = 0;
        int fileCount = 0;
        for (File child : children) {
            // On cancel the loop breaks, but the code after it still runs, so listeners receive a
            // result holding only the children seen so far.
            if (isCancelled()) {
                break;
            }
            file = child;
            if (file.isDirectory()) {
                if (fileFilter.isHiddenName(file.getName())) {
                    Logger.debug(TAG, "ignore: " + file.getPath());
                    continue;
                }
                tmpDirs[dirCount++] = file;
                // The count goes up before the put, so a worker in checkFinished never sees zero
                // while this child is on its way into the queue.
                pendingCount.incrementAndGet();
                pendingDirs.put(file);

            } else {
                // The field total counts every non-directory child, including hidden ones that are
                // skipped just below.
                this.fileCount.incrementAndGet();
                if (fileFilter.isHiddenName(file.getName())) {
                    Logger.debug(TAG, "ignore: " + file.getName());
                    continue;
                }
                long len = file.length();
                tmpFiles[fileCount++] = file;
                subTotal += len;
            }
        }

        // 收集子目录
        FsItem[] fsItems = new FsItem[dirCount];
        for (int i = 0; i < dirCount; i++) {
            String tmp = tmpDirs[i].getPath() + "/";
            fsItems[i] = new FsItem(tmp);
        }

        // 收集子文件
        List<FileResult> files = new ArrayList<>(fileCount);
        FileResult analyzeResult;
        for (int j = 0; j < fileCount; j++) {
            //  执行分析
            analyzeResult = this.analyzer.analyze(tmpFiles[j]);
            if (analyzeResult != null) {
                files.add(analyzeResult);
            }
        }
        FileResult[] fileResults = new FileResult[files.size()];
        if (!files.isEmpty()) {
            files.toArray(fileResults);
        }

        ScanResult result = new ScanResult(dirPath, fsItems, fileResults, subTotal);
        for (AnalysisListener listener : listeners) {
            listener.onMediaFile(result);
        }
    }


    /**
     * Nothing is submitted when no usable root remains. Listeners get onStart before any worker
     * runs, so they can prepare before the first onMediaFile. threadCount tasks are submitted so
     * that the start barrier can trip.
     */
    public void startScan(List<String> paths) {
        synchronized (DirectoryScanner2.this) {
            this.startTime = System.currentTimeMillis();
            // Reset before prepareDirs, which increments the counter once for each root it queues.
            this.pendingCount.set(0);
            List<String> preparedDirs = prepareDirs(paths);
            if (preparedDirs.isEmpty()) {
                Logger.info(TAG, "fail to prepare for scanning...");
                return;
            }

            analyzer.reset();
            analyzer.prepare(preparedDirs);
            for (AnalysisListener listener : listeners) {
                listener.onStart(preparedDirs);
            }
            Logger.debug(TAG, "start scan...");
            this.cancelled = false;
            this.running = true;
            if (this.executor.isShutdown()) {
                this.executor = Executors.newFixedThreadPool(threadCount, new NamedThreadFactory("Disk Scanner"));
            }
            for (int i = 0; i < this.threadCount; i++) {
                this.executor.execute(this.scannerTask);
            }
        }


    }

    /**
     * Both the counter and the queue must be empty, because the queue is also empty while another
     * worker is scanning a directory that may still add children. The running check under the
     * pendingDirs lock lets only one worker go on to log the time and call stop; the others return
     * true and leave their loop.
     */
    private boolean checkFinished() {
        // queue is empty and scan is finished
        if (pendingCount.get() == 0 && pendingDirs.isEmpty()) {
            Logger.debug(TAG, "check the scanner finished!");
            synchronized (pendingDirs) {
                if (!running) {
                    return true;
                }
                running = false;
            }
            Logger.debug(TAG, "finish scan...");
            long now = System.currentTimeMillis();
            long passed = now - startTime;
            Logger.debug(TAG, "目录分析耗时Expired: " + passed + " ms");
            stop();

            return true;
        }
        return false;
    }

    private final Runnable scannerTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Each worker waits here until all threadCount tasks have arrived; an interrupt or
                // a broken barrier is only printed, and the worker goes on to its loop.
                startBarrier.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            }

            while (running) {
                try {
                    if (checkFinished()) {
                        break;
                    }

                    // Blocks while the queue is empty; a worker waiting here is released by the
                    // InterruptedException that shutdownNow in stop causes.
                    File dir = pendingDirs.take();
                    try {
                        scanDirectory(dir);
                    } finally {
                        // Decrementing in finally keeps the counter in step even when
                        // scanDirectory throws, so the run can still finish.
                        pendingCount.decrementAndGet();
                    }

                } catch (InterruptedException e) {
                    // Clearing the shared flag ends this loop and also the loops of the other
                    // workers at their next check.
                    running = false;
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Logger.info(TAG, "exit the scanner task!");
        }
    };

    /**
     * 对所有目录预处理
     */
    private List<String> prepareDirs(List<String> rootPaths) {
        Logger.info(TAG, "prepare for scanning...");
        // Skips null or empty strings and paths that do not exist, queues each remaining root as a
        // File, and returns those roots with a trailing slash added: roots "" and /sdcard/DCIM
        // give only /sdcard/DCIM/ when that directory exists.
        if (rootPaths == null || rootPaths.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> calcPaths = new ArrayList<>(rootPaths.size());
        for (String rootPath : rootPaths) {
            if (TextUtils.isEmpty(rootPath)) {
                continue;
            }

            File rootDir = new File(rootPath);
            if (!rootDir.exists()) {
                Logger.info(TAG, "no exist path!: " + rootPath);
                continue;
            }

            String newPath = rootPath;
            if (!newPath.endsWith("/")) {
                newPath = newPath + "/";
            }

            try {
                this.pendingCount.incrementAndGet();
                this.pendingDirs.put(rootDir);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            calcPaths.add(newPath);
        }
        return calcPaths;
    }
}
