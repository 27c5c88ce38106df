/*
 * Downloads one URL into one file using several threads. Each thread fills a fixed slice through
 * an HTTP Range request, and each thread's progress is stored in the filedownlog table so a later
 * run can resume. The constructor must run first: it fetches the size, sets the slice length,
 * restores saved progress only when the file on disk already has the full size and every thread
 * has a row, and checks free space. download then starts the threads, saves progress about every
 * 200 ms, and deletes the rows once every byte has arrived. The volatile shutdown flag is shared
 * with the worker loops, so a pause ends them between reads.
 */
package com.quamevo.android.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quamevo.android.base.IDownloadProgressListener;
import com.quamevo.android.db.DBOpenHelper;
import com.quamevo.exception.SDErrorException;
import com.quamevo.exception.ServerNoResponseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * <p>功能: 多线程断点续传下载</p>
 * 每个线程下载文件的一段，已下载的长度记在数据库的filedownlog表中，暂停后再次下载时从记录处继续，文件下载完成后删除记录
 */
public class FileDownloader {
	private static final String TAG = FileDownloader.class.getSimpleName();
	/**
	 * Used for both the connect timeout and the read timeout of every connection.
	 */
	private static final int TIMEOUT = 10 * 1000;

	private final DBOpenHelper openHelper;
	private final String downloadUrl;
	private final File saveFile;
	/** 每个线程已下载的长度，下标为线程id-1 */
	private final long[] downLengths;
	/** 每个线程负责的长度 */
	private final long block;
	private long fileSize;
	/**
	 * Volatile because the caller writes it while each worker reads it on every loop turn.
	 */
	private volatile boolean shutdown = false;

	/**
	 * @param downloadUrl 下载地址
	 * @param saveFile 保存的文件
	 * @param threadNum 下载线程数
	 * @throws ServerNoResponseException 服务器没有返回文件大小
	 * @throws SDErrorException 无法创建目录或空间不足
	 */
	public FileDownloader(Context context, String downloadUrl, File saveFile, int threadNum)
			throws IOException, ServerNoResponseException, SDErrorException {
		this.openHelper = new DBOpenHelper(context);
		this.downloadUrl = downloadUrl;
		this.saveFile = saveFile;
		// Slot i holds the progress of thread id i + 1, matching the threadid column.
		this.downLengths = new long[threadNum];

		// 主线程不能访问网络，在新线程中取得文件大小
		FutureTask<Long> sizeTask = new FutureTask<Long>(new Callable<Long>() {
			@Override
			public Long call() throws IOException, ServerNoResponseException {
				HttpURLConnection conn = openConnection();
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new ServerNoResponseException("HTTP " + conn.getResponseCode() + " " + downloadUrl);
					}
					return conn.getContentLengthLong();
				} finally {
					conn.disconnect();
				}
			}
		});
		// get() below blocks the calling thread until the size request ends, so construction still
		// waits for the network.
		new Thread(sizeTask).start();
		try {
			fileSize = sizeTask.get();
		} catch (InterruptedException e) {
			throw new IOException(e);
		} catch (ExecutionException e) {
			// Unwraps the task failure, so callers see the original ServerNoResponseException or
			// IOException instead of ExecutionException.
			if (e.getCause() instanceof ServerNoResponseException) {
				throw (ServerNoResponseException) e.getCause();
			}
			throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
		}
		// getContentLengthLong gives -1 when the server sends no length, so an unknown length and
		// an empty body both abort here.
		if (fileSize <= 0) {
			throw new ServerNoResponseException("unknown file size " + downloadUrl);
		}
		// Ceiling division spreads the file over the threads; 100000 bytes on 3 threads gives
		// block 33334, and the last slice is 66668..99999, which is 33332 bytes.
		block = (fileSize + threadNum - 1) / threadNum;

		File dir = saveFile.getAbsoluteFile().getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new SDErrorException("cannot create " + dir);
		}
		long[] saved = getSavedLengths(threadNum);
		// download sets the file to full length before any thread writes, so a shorter file means
		// the rows don't belong to it; stale rows are dropped and every length stays 0.
		if (saved != null && saveFile.length() == fileSize) {
			System.arraycopy(saved, 0, downLengths, 0, threadNum);
		} else {
			deleteLog();
		}
		// Only the bytes still missing need room; a 100000-byte file with 40000 saved needs 60000
		// free.
		if (dir.getUsableSpace() < fileSize - getDownloadSize()) {
			throw new SDErrorException("no room for " + fileSize + " bytes in " + dir);
		}
	}

	private HttpURLConnection openConnection() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** 数据库中每个线程的下载记录，线程数不同时返回null */
	private long[] getSavedLengths(int threadNum) {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Rows are keyed only by URL, so the same URL always maps to the same progress rows.
		Cursor cursor = db.rawQuery("SELECT threadid, downlength FROM filedownlog WHERE downpath=?", new String[] { downloadUrl });
		long[] lengths = new long[threadNum];
		int count = 0;
		while (cursor.moveToNext()) {
			int threadId = cursor.getInt(0);
			// Ids outside 1..threadNum are ignored, and lengths are returned only when the
			// in-range row count equals threadNum, so a different thread count starts over.
			if (threadId >= 1 && threadId <= threadNum) {
				lengths[threadId - 1] = cursor.getLong(1);
				count++;
			}
		}
		cursor.close();
		return count == threadNum ? lengths : null;
	}

	private void saveLog() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Delete and inserts commit together, so a reader sees either the old set of rows or the
		// new one.
		db.beginTransaction();
		try {
			db.delete("filedownlog", "downpath=?", new String[] { downloadUrl });
			for (int i = 0; i < downLengths.length; i++) {
				ContentValues values = new ContentValues();
				values.put("downpath", downloadUrl);
				values.put("threadid", i + 1);
				values.put("downlength", downLengths[i]);
				db.insert("filedownlog", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void deleteLog() {
		openHelper.getWritableDatabase().delete("filedownlog", "downpath=?", new String[] { downloadUrl });
	}

	/**
	 * Synchronized with the increment in downloadBlock, so the sum reads consistent per-thread
	 * values.
	 */
	private synchronized long getDownloadSize() {
		long size = 0;
		for (long length : downLengths) {
			size += length;
		}
		return size;
	}

	/**
	 * 开始下载，直到下载完成、暂停或出错
	 * @param listener 下载进度监听
	 * @return 已下载的字节数
	 * @throws IOException 有线程下载失败，已下载的部分已记录
	 */
	public long download(IDownloadProgressListener listener) throws IOException {
		// Cleared so a downloader that was paused can run again.
		shutdown = false;
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		// Preallocating lets each thread seek to its own offset, and the full length marks the
		// file as resumable for the constructor's next check.
		file.setLength(fileSize);
		file.close();
		// Rows are written before the threads start, so an interruption still leaves one row per
		// thread.
		saveLog();

		// Each worker writes only its own slot, and the slots are read only after every thread has
		// ended.
		final IOException[] errors = new IOException[downLengths.length];
		Thread[] threads = new Thread[downLengths.length];
		for (int i = 0; i < threads.length; i++) {
			final int index = i;
			threads[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						downloadBlock(index);
					} catch (IOException e) {
						errors[index] = e;
					}
				}
			});
			threads[i].start();
		}
		try {
			for (Thread thread : threads) {
				// Threads are joined in order, polling every 200 ms; each poll saves the rows and
				// reports the total so far.
				while (thread.isAlive()) {
					thread.join(200);
					saveLog();
					if (listener != null) {
						listener.onProgressChanged(getDownloadSize());
					}
				}
			}
		} catch (InterruptedException e) {
			// 下载任务被取消：暂停各线程，保留记录
			shutdowmDownload();
			// Waits for every worker to finish, ignoring further interrupts, so the lengths read
			// below are final.
			for (Thread thread : threads) {
				try {
					thread.join();
				} catch (InterruptedException ignored) {
				}
			}
		}
		long downloadSize = getDownloadSize();
		// A complete download clears its rows; otherwise the rows are saved, and the first worker
		// error in thread order is thrown unless the run was paused.
		if (isDownloadFinished()) {
			deleteLog();
		} else {
			saveLog();
			for (IOException error : errors) {
				if (error != null && !shutdown) {
					throw error;
				}
			}
		}
		if (listener != null) {
			listener.onProgressChanged(downloadSize);
		}
		Log.i(TAG, downloadUrl + ": " + downloadSize + "/" + fileSize);
		openHelper.close();
		return downloadSize;
	}

	/** 下载第index段，从已下载处继续 */
	private void downloadBlock(int index) throws IOException {
		// Resumes after the bytes already written; for index 1, block 33334 and 1000 done, the
		// range is 34334..66667.
		long start = block * index + downLengths[index];
		long end = Math.min(block * (index + 1), fileSize) - 1;
		// The slice is already complete, or it starts past the end of a small file.
		if (start > end) {
			return;
		}
		HttpURLConnection conn = openConnection();
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		try {
			// Only 206 is accepted; a server that ignores Range and answers 200 would write the
			// whole file at this slice's offset.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for range " + start + "-" + end);
			}
			InputStream in = conn.getInputStream();
			file.seek(start);
			byte[] buf = new byte[8192];
			int len;
			// Shutdown is checked before each read, so a pause stops a worker after at most one
			// more 8 KiB buffer.
			while (!shutdown && (len = in.read(buf)) != -1) {
				file.write(buf, 0, len);
				// The count grows only after the bytes are written, so saved progress never runs
				// ahead of the file.
				synchronized (this) {
					downLengths[index] += len;
				}
			}
			in.close();
		} finally {
			file.close();
			conn.disconnect();
		}
	}

	/** 暂停下载，已下载的部分保留在数据库中 */
	public void shutdowmDownload() {
		shutdown = true;
	}

	public boolean isShutdowm() {
		return shutdown;
	}

	public boolean isDownloadFinished() {
		return getDownloadSize() == fileSize;
	}

	public File getSaveFile() {
		return saveFile;
	}

	public long getFileSize() {
		return fileSize;
	}

	/**
	 * 把下载好的资源包解压到它所在的目录
	 * @return 解压出文件时返回true
	 */
	public boolean unzipResource() throws IOException {
		// Extracts next to the archive, into the download's own folder.
		File dir = saveFile.getAbsoluteFile().getParentFile();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(saveFile));
		int count = 0;
		try {
			ZipEntry entry;
			byte[] buf = new byte[8192];
			while ((entry = zip.getNextEntry()) != null) {
				// Each entry name is resolved under that folder; parent folders are created as
				// needed and existing files are overwritten.
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(target);
				int len;
				while ((len = zip.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.close();
				count++;
			}
		} finally {
			zip.close();
		}
		// True only if at least one file entry was written; an archive of folders only gives
		// false.
		return count > 0;
	}
}
