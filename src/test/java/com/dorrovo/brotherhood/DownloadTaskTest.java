/*
 * Checks that DownloadFilesTask ends with ERR_CONNECTION_TERMINATED both when the reported size is
 * small and when the download disappears while running, using a shadow DownloadManager. The
 * shadow's static fields are the test's controls: download sets the size before execute. The
 * task's queries then see one running row with that size until removed is set, and an empty cursor
 * after that.
 */
package com.dorrovo.brotherhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.dorrovo.v3x.DownloadFilesTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The file download of an older version, through Android's download manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadTaskTest.Downloads.class)
public class DownloadTaskTest {

    /** The download manager: one download, of the size the server gave, until it is removed. */
    @Implements(DownloadManager.class)
    public static class Downloads {
        /**
         * Volatile because the test thread writes these while the task reads them from its
         * background thread.
         */
        static volatile long size;
        static volatile boolean removed;

        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            // Every enqueue clears removed, so a removal from an earlier test does not reach the
            // next download.
            removed = false;
            return 1;
        }

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_REASON});
            if (!removed) {
                // Bytes so far and reason stay 0, so the row never shows progress; only setting
                // removed changes what the task sees.
                cursor.addRow(new Object[] {size, DownloadManager.STATUS_RUNNING, 0, 0});
            }
            return cursor;
        }
    }

    private static DownloadFilesTask download(Activity activity, long size) {
        Downloads.size = size;
        DownloadFilesTask task = new DownloadFilesTask(activity);
        // Arguments are the URL, a destination path under the external files directory, and a
        // third string.
        task.execute("http://downloads.test/data.pak", new File(activity.getExternalFilesDir(null), "data.pak").getPath(), "Data");
        return task;
    }

    @Test
    public void anAnswerUnder64KiBIsAFailedDownloadAndTheProgressCloses() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DownloadFilesTask task = download(activity, 1000);
        // get waits at most 5 seconds for the task's result, so a hang fails with a
        // TimeoutException instead of blocking the run.
        assertEquals(DownloadFilesTask.ERR_CONNECTION_TERMINATED, (long) task.get(5, TimeUnit.SECONDS));
        Game.idle();
        // The first dialog shown is taken as the task's progress dialog, and it must be closed
        // after the failure.
        assertFalse(((ProgressDialog) ShadowDialog.getShownDialogs().get(0)).isShowing());
    }

    @Test
    public void aDownloadRemovedWhileItRunsEndsTheTask() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DownloadFilesTask task = download(activity, 1 << 20);
        // Half a second lets the task get past its start and see the running row; removing the
        // download after that makes its next query return no row.
        Thread.sleep(500);
        Downloads.removed = true;
        assertEquals(DownloadFilesTask.ERR_CONNECTION_TERMINATED, (long) task.get(5, TimeUnit.SECONDS));
    }
}
