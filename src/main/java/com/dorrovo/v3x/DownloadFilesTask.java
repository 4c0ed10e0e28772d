/*
 * Downloads one file into the app's external files directory in the background while a progress
 * dialog shows how far it got. Callers pass the remote URL, the local path and a description.
 * doInBackground deletes earlier .pak and .zip files and registers a receiver that tracks the
 * network type. It then either streams the file over HttpURLConnection below API 9, or enqueues it
 * with DownloadManager and polls its row every 150 ms. Progress values carry two meanings: a
 * non-negative one is a byte count, a negative one is an ERR_ code. onPostExecute closes the
 * dialog, unregisters both receivers and hands the result to mCallback.
 */
package com.dorrovo.v3x;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.dorrovo.brotherhood.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadFilesTask extends AsyncTask<String, Integer, Long> 
{
    final String LOG_TAG = "DownloadFilesTask";
	private ProgressDialog progressDialog;
	/**
	 * Total size in bytes, written on the background thread and read by onProgressUpdate to set
	 * the dialog maximum; 0 keeps the dialog indeterminate.
	 */
	long fileSize;
	Context m_Context;

	public DownloadFilesTask(Context context)
	{
		m_Context = context;
	}
	
	Context GetActivity() 
	{
		return m_Context;
	}

	public interface Callbacks 
	{
		void onPostExecute(Long result);
	}

	DownloadManagerImpl mCallback;
	/**
	 * Suffix shown after the KiB count, set by networkReceiver; it stays null until that receiver
	 * sees a connectivity broadcast.
	 */
	String strNetworkType;
	BroadcastReceiver networkReceiver;
	String mDescription;
	DownloadManager.Request mRequest;
	BroadcastReceiver mReceiver;
	/**
	 * Id returned by enqueue; both the poll loop and the completion receiver filter their queries
	 * by it.
	 */
	long mQueuedRequest;

	/**
	 * Deletes every file in dir whose name ends with the given suffix. dir.list returns null when
	 * dir is not a directory, which doInBackground covers by catching Throwable.
	 */
	void CleanupPackages(File dir, final String PakageExtension)
	{
		class FilterExtension implements FilenameFilter 
		{
			private String ext;

			public FilterExtension(String PakageExtension) 
			{
				this.ext = PakageExtension;
			}

			public boolean accept(File dir, String name) 
			{
				return (name.endsWith(ext));
			}
		};

		FilterExtension filter = new FilterExtension(PakageExtension);

		String[] paks = dir.list(filter);
		if (paks.length != 0) 
		{
			for (int i = 0; i < paks.length; i++) 
			{
				File pak = new File(dir.getAbsolutePath() + "/" + paks[i]);
				
				pak.delete();
			}
		}
	}

	/**
	 * Free space is available blocks times block size, cast to long before multiplying so the
	 * product can't overflow int. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000,
	 * beyond int range. Returns true when size fits.
	 */
	public boolean checkDiskSpace(long size)
	{
		boolean iResult = false;
		StatFs fs = new StatFs(GetActivity().getExternalFilesDir(null).getAbsolutePath());
		long freespace = (long) fs.getAvailableBlocks() * fs.getBlockSize();
		iResult = size <= freespace;
		return iResult;
	}
	
    public boolean isExternalStorageReadOnly() 
    {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) 
        {
            return true;
        }
        return false;
    }

    /**
     * Only a read-write mount counts; a read-only mount makes this false and
     * isExternalStorageReadOnly true.
     */
    public boolean isExternalStorageAvailable() 
    {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) 
        {
            return true;
        }
        return false;
    }

    
	/**
	 * Looks in the external storage root first, then in the app's external files directory.
	 * Returns the absolute path of the first existing file, or null when neither exists.
	 */
	public String GetExistingPackage(String baseFilename) 
	{
		String result = null;
		File file = new File(Environment.getExternalStorageDirectory(), baseFilename);
		if (null != file)
		{
			if (file.exists())
			{
				result = file.getAbsolutePath();
			}
		}
		
		if (result == null)
		{
			file = new File(GetActivity().getExternalFilesDir(null), baseFilename);
			if (null != file)
			{
				if (file.exists())
				{
					result = file.getAbsolutePath();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Builds the path without creating the file; returns null only when building it throws, after
	 * logging.
	 */
	public String generateSaveFileName(String baseFilename) 
	{
		String filename = null;

		try
		{
			File file = new File(GetActivity().getExternalFilesDir(null), baseFilename );
			filename = file.getAbsolutePath();
		}
		catch(Throwable e)
		{
			Log.v(LOG_TAG, "Can't generate file for " + baseFilename);
		}
		return filename;
	}


	/**
	 * Any exception counts as offline, including the NullPointerException raised when
	 * getActiveNetworkInfo returns null because no network is active.
	 */
	public boolean isOnline() 
	{
		boolean connected = false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager) this.GetActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			connected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		catch(Exception e)
		{
			connected = false;
		}
		return connected;
	}
	
	/**
	 * Every code is negative so it can't collide with the byte counts sent through the same
	 * progress channel. ERR_OK is -1 rather than 0 because 0 is published as the start of
	 * progress.
	 */
	public final static int ERR_OK = -1;
	public final static int ERR_PAUSED = -2;
	public final static int ERR_NO_SERVER = -404;
	public final static int ERR_OFFLINE = -1000;
	public final static int ERR_CANT_WRITE = -1001;
	public final static int ERR_CONNECTION_TERMINATED = -1002;
	public final static int ERR_NO_SPACE = -1006;
	
	/**
	 * Last COLUMN_STATUS value stored by mReceiver and read by the poll loop. 0 matches no case of
	 * its switch, so polling goes on until the receiver reports.
	 */
	public int status;

	/**
	 * Returns 0 on success, ERR_OFFLINE when not connected, another ERR_ code on failure, or the
	 * negated DownloadManager reason when that download fails. Each outcome is also published as
	 * progress, so the dialog reacts before onPostExecute.
	 */
	@Override
	protected Long doInBackground(String... params) 
	{
		Long result = null;
		if (isOnline()) 
		{

			try
			{
				// Earlier .pak and .zip files are removed before the new one arrives; a failure is
				// logged and the download goes on.
				CleanupPackages(GetActivity().getExternalFilesDir(null), ".pak");
				CleanupPackages(GetActivity().getExternalFilesDir(null), ".zip");
			}
			catch(Throwable e)
			{
				Log.v(LOG_TAG, e.getMessage() );
			}

			
			// params must hold at least three strings, or indexing throws.
			String RemoteURI = params[0];
			String LocalURI = params[1];
			mDescription = params[2];

			// Types other than mobile, Wi-Fi and WiMAX leave the previous label in place.
			networkReceiver = new BroadcastReceiver() 
			{
				@Override
				public void onReceive(Context context, Intent intent) 
				{
					String action = intent.getAction();
					if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
					{
						NetworkInfo aNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

						if (aNetworkInfo != null) 
						{
							if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) 
							{
								strNetworkType = "| Mobile";
							}
							if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
							{
								strNetworkType = "| Wi-Fi";
							}
							if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIMAX) 
							{
								strNetworkType = "| WiMAX";
							}
						}
					}
				}
			};

			GetActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			
			// Without DownloadManager, fetch the file directly over HTTP
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			{
				HttpURLConnection conn;
				try 
				{
					URL url = new URL(RemoteURI);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setDoOutput(true);
					conn.connect();
				} 
				catch (MalformedURLException e)
				{
					this.publishProgress(ERR_NO_SERVER);
					return (long) ERR_NO_SERVER;
				} 
				catch (IOException e) 
				{
					this.publishProgress(ERR_NO_SERVER);
					return (long) ERR_NO_SERVER;
				}
			
				// getContentLength returns -1 when the length is unknown, so such responses fail
				// the 4096-byte check too and end as ERR_NO_SERVER.
				fileSize = conn.getContentLength();
				if (fileSize < 4096) 
				{
					this.publishProgress(ERR_NO_SERVER);
					return (long) ERR_NO_SERVER;
				}

				long fileRead = 0;
				long oFileRead = 0;
				// The step is one percent of the size. For 1,000,000 bytes it is 10,000, so a byte
				// count is published each time more than 10,000 new bytes have been read.
				long step = (fileSize / 100);

				InputStream input = null;
				OutputStream output = null;
				byte data[] = new byte[1024];
				int length;
				
				this.publishProgress(0);

				File nf = new File(LocalURI);
				if (nf.exists()) 
				{
					nf.delete();
				}

				try 
				{
					input = conn.getInputStream();
					output = new FileOutputStream(LocalURI);

					while ((length = input.read(data)) > 0)
					{
						if (length > 0) 
						{
							output.write(data, 0, length);
	
							fileRead += length;
							if ((fileRead - oFileRead) > step) 
							{
								publishProgress((int) fileRead);
								oFileRead = fileRead;
							}
						}
					}
					
					// Success needs the byte count to match the advertised length exactly; a
					// shorter stream ends as ERR_CONNECTION_TERMINATED.
					if (fileRead == fileSize) 
					{
						this.publishProgress(ERR_OK);
					} 
					else 
					{
						this.publishProgress(ERR_CONNECTION_TERMINATED);
						return (long) ERR_CONNECTION_TERMINATED;
					}
				} 
				catch (MalformedURLException e) 
				{
					this.publishProgress(ERR_CONNECTION_TERMINATED);
					return (long) ERR_CONNECTION_TERMINATED;
				} 
				catch (ProtocolException e) 
				{
					this.publishProgress(ERR_CONNECTION_TERMINATED);
					return (long) ERR_CONNECTION_TERMINATED;
				} 
				catch (FileNotFoundException e) 
				{
					this.publishProgress(ERR_CANT_WRITE);
					return (long) ERR_CANT_WRITE;
				} 
				catch (IOException e)
				{
					this.publishProgress(ERR_CANT_WRITE);
					return (long) ERR_CANT_WRITE;
				} 
				finally 
				{
					// Both streams are closed on every exit from the try, and close failures are
					// ignored.
					if (output != null) 
					{
						try 
						{
							output.close();
						} 
						catch (IOException e) 
						{
						}
					}
					if (input != null) 
					{
						try 
						{
							input.close();
						} 
						catch (IOException e) 
						{
						}
					}
				}
			}
			else 
			{
				// Reset to 0 so the switch below matches nothing until mReceiver stores a status.
				status = 0;
				mReceiver = new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context context, Intent intent)
					{
						String action = intent.getAction();
						if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) 
						{
							intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
	
							DownloadManager.Query query = null;
							DownloadManager mgr = (DownloadManager) GetActivity().getSystemService(Context.DOWNLOAD_SERVICE);
	
							query = new DownloadManager.Query();
							// The query filters by mQueuedRequest, whichever download the
							// broadcast reports.
							Cursor cursor = mgr.query(query.setFilterById(mQueuedRequest));
	
							if (cursor.moveToFirst()) 
							{
								int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
								status = cursor.getInt(columnIndex);
	
							}
							cursor.close();
						}
					}
				};

				File nf = new File(LocalURI);
				if (nf.exists()) 
				{
					nf.delete();
				}

				Log.v(LOG_TAG, RemoteURI);
				Uri mURI = Uri.parse(RemoteURI);
				// The base name is the text after the last '/', so "/a/b/data.pak" gives
				// "data.pak"; a path with no '/' is used whole, since lastIndexOf returns -1. The
				// request writes that name into the app's external files directory, so LocalURI's
				// directory only matters for the delete above.
				String mBaseFilename = LocalURI.substring(LocalURI.lastIndexOf("/") + 1);
				mRequest = new DownloadManager.Request(mURI);
				mRequest.setDestinationInExternalFilesDir(GetActivity(), null, mBaseFilename);
				mRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI| DownloadManager.Request.NETWORK_MOBILE);
				mRequest.setAllowedOverRoaming(true);
				mRequest.setDescription(mDescription);
				mRequest.setTitle(GetActivity().getResources().getText(R.string.text_download_title));

				// The completion receiver is registered before enqueue so a download that finishes
				// at once still sets status.
				GetActivity().registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

				DownloadManager mDownloadMgr = (DownloadManager) GetActivity().getSystemService(Context.DOWNLOAD_SERVICE);

				mQueuedRequest = mDownloadMgr.enqueue(mRequest);

				// Polls every 150 ms. This loop exits only through a return.
				while (true)
				{
					Cursor mCursor;
					DownloadManager.Query mQuery = new DownloadManager.Query();
					mCursor = mDownloadMgr.query(mQuery.setFilterById(mQueuedRequest));

					// With no cursor the state is reported as paused and the query is repeated.
					if (mCursor == null)
					{
						this.publishProgress(ERR_PAUSED);
						continue;
					}

					if (!mCursor.moveToFirst())
					{
						// The download was removed, for example cancelled from its notification.
						this.publishProgress(ERR_CONNECTION_TERMINATED);
						mCursor.close();
						return (long) ERR_CONNECTION_TERMINATED;
					}

					int columnIndex;
					// DownloadManager reports -1 here until the size is known; that shows as
					// paused, and the query is retried after 150 ms.
					columnIndex = mCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
					this.fileSize = mCursor.getInt(columnIndex);

					if (this.fileSize < 0)
					{
						this.publishProgress(ERR_PAUSED);
					}
					else
					{
						// A known size under 65536 bytes is treated as a server error and ends the
						// task.
						if (this.fileSize < 65536)
						{
							Log.v(LOG_TAG, "Server error");
							Log.v(LOG_TAG, "File: " + mURI);
							Log.v(LOG_TAG, "Size: " + this.fileSize);
							this.publishProgress(ERR_CONNECTION_TERMINATED);
							mCursor.close();
							return (long) ERR_CONNECTION_TERMINATED;
						}

						long fileRead = 0;
						long oFileRead = 0;
						long step = (this.fileSize / 100);

						this.publishProgress(0);
						mCursor.close();

						// Polls the status every 150 ms; this loop ends only by returning success,
						// a failure reason, or ERR_CONNECTION_TERMINATED when the row is gone.
						while (true)
						{
							DownloadManager.Query mQuery1 = new DownloadManager.Query();
							mCursor = mDownloadMgr.query(mQuery1.setFilterById(mQueuedRequest));
							if (mCursor.moveToFirst())
							{
								columnIndex = mCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

								// A paused row shows as paused whatever status holds.
								if (mCursor.getCount() == 0 || mCursor.getInt(columnIndex) == DownloadManager.STATUS_PAUSED)
								{
									this.publishProgress(ERR_PAUSED);
								}
								else
								{

									// Outcome is taken from the status reported by the completion receiver
									switch (status)
									{
										case DownloadManager.STATUS_SUCCESSFUL:
											this.publishProgress(ERR_OK);
											mCursor.close();
											return 0l;

										case DownloadManager.STATUS_RUNNING:
										case 3:
											this.publishProgress(ERR_PAUSED);
											break;

										// The reason is negated into the result: a reason of 404
										// gives -404, which onProgressUpdate shows as
										// ERR_NO_SERVER. Reasons matching no ERR_ code reach its
										// default branch.
										case DownloadManager.STATUS_FAILED:
											int columnReason = mCursor.getColumnIndex(DownloadManager.COLUMN_REASON);
											int reason = mCursor.getInt(columnReason);

											this.publishProgress(-reason);
											mCursor.close();
											return (long) -reason;
	                    			}
	                			}

								// Progress uses the same one-percent step as the HTTP path, based
								// on the size read before this loop.
								columnIndex = mCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
								fileRead = mCursor.getInt(columnIndex);

								columnIndex = mCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
								this.fileSize = mCursor.getInt(columnIndex);

								if ((fileRead - oFileRead) > step)
								{
									publishProgress((int) fileRead);
									oFileRead = fileRead;
								}

							}
							else
							{
								// The download was removed, for example cancelled from its notification.
								this.publishProgress(ERR_CONNECTION_TERMINATED);
								mCursor.close();
								return (long) ERR_CONNECTION_TERMINATED;
							}

							try 
							{
								Thread.sleep(150);
							} 
							catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
							mCursor.close();
	        			}
					}

					// Reached only while the size is still unknown; waits before querying again.
					try 
					{
						Thread.sleep(150);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}

					mCursor.close();
				}
			}
			// Reached after the direct HTTP path finishes.
			result = (long) 0;
		} 
		else 
		{
			// Offline is detected before any receiver is registered, so onPostExecute finds both
			// receiver fields null.
			this.publishProgress(ERR_OFFLINE);
			result = (long) ERR_OFFLINE;
		}

		return result;
	}

	/**
	 * The dialog starts indeterminate and can't be cancelled; the first byte-count progress gives
	 * it a maximum.
	 */
	@Override
	protected void onPreExecute() 
	{
		progressDialog = new ProgressDialog(GetActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(GetActivity().getResources().getText(R.string.text_download_title));
		progressDialog.setMax(0);
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

	/**
	 * Shows an alert and also writes the message into the progress dialog, which stays open until
	 * it is dismissed.
	 */
	private void ErrorMessage(String msg)
	{
		AlertDialog dlg = new AlertDialog.Builder(GetActivity()).setTitle(GetActivity().getResources().getText(R.string.text_download_error)).setMessage(msg).create();
		dlg.show();
		progressDialog.setMessage(msg);
	}

	/**
	 * Negative values listed as ERR_ codes map to messages; all other values are treated as byte
	 * counts.
	 */
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		switch (progress[0]) 
		{
			case ERR_OK:
				progressDialog.setMessage(GetActivity().getResources().getText(R.string.text_download_done));
				progressDialog.dismiss();
				break;

			case ERR_CANT_WRITE:
				ErrorMessage(GetActivity().getResources().getText(R.string.text_download_err_write_error).toString());
				break;
				
			case ERR_OFFLINE:
				ErrorMessage(GetActivity().getResources().getText(R.string.text_download_err_offline).toString());
				break;

			case ERR_NO_SERVER:
				ErrorMessage(GetActivity().getResources().getText(R.string.text_download_err_bad_server).toString());
				break;

			case ERR_CONNECTION_TERMINATED:
				ErrorMessage(GetActivity().getResources().getText(R.string.text_download_err_no_connection).toString());
				break;

			case ERR_PAUSED:
				progressDialog.setMessage(GetActivity().getResources().getText(R.string.text_download_paused));
				break;

			case ERR_NO_SPACE:
				ErrorMessage(GetActivity().getResources().getText(R.string.text_download_err_no_space).toString());
				break;
				
			default:
				// setProgressNumberFormat exists from API 11 on, so older platforms keep the
				// default format.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					progressDialog.setProgressNumberFormat("%1d / %2d KiB " + this.strNetworkType );
				}
				// Both values are shifted into KiB: a fileSize of 5,242,880 gives a maximum of
				// 5120, and 2,621,440 bytes read give 2560.
				progressDialog.setMax(((int) fileSize) >> 10);
				progressDialog.setProgress(progress[0] >> 10);
				progressDialog.setIndeterminate((fileSize == 0) ? true : false);
                progressDialog.setMessage(GetActivity().getResources().getText(R.string.text_download_title));
		}
	}

	@Override
	protected void onPostExecute(Long result)
	{
		// Both receivers registered in doInBackground are removed, and the progress dialog, which
		// can't be cancelled, is closed before the callback runs.
		progressDialog.dismiss();
		if (mReceiver != null)
		{
			GetActivity().unregisterReceiver(mReceiver);
		}
		if (networkReceiver != null)
		{
			GetActivity().unregisterReceiver(networkReceiver);
		}
		// mCallback is optional and runs last, after cleanup.
		if (mCallback != null)
		{
			mCallback.onPostExecute(result);
		}
	}
}
