/*
 * Manages on-device storage for downloaded course modules: it picks a root folder, unpacks zip
 * archives into per-key folders, measures folder sizes and removes folders. getRootDirectory feeds
 * getResourceDirectory, and the deleteModule overloads use that to find a module's folder by its
 * curriculum key. The assignment overload measures sizes, calls the boolean overload with event
 * tagging off, then tags its own event, while the two-argument overload turns tagging on. Deletion
 * shells out to rm and then resets the module's status to NotDownloaded through
 * DisplayCurriculumManager.updateAllStatus.
 */
package com.telnelio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
	
	private static final String TAG = "FileUtils";

	/**
	 * retrieves the home directory. if this doesn't exist yet it will be
	 * created
	 */
	private static File getHomeFolder(Context ctx) {
		File f = Constants.getHomeFolder(ctx);
		
		// A failed mkdirs is only logged and the File is still returned, so callers may get a path
		// that does not exist.
		if (!f.isDirectory()) {
			if (!f.mkdirs()) {
				Log.e(TAG, "can't create home directory");
			}
		}

		return f;
	}

	/**
	 * returns the path for a certain file name
	 */
	public static File getFilePath(Context ctx, String filename) {
		return new File(getHomeFolder(ctx), filename);
	}

	/**
	 * Uses the app-specific external files folder only when external storage is mounted
	 * read-write; a read-only or any other state falls back to internal storage.
	 */
	public static File getRootDirectory(Context mCtx) {

		File file;
		boolean isNotRead, isNotWrite;

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			isNotRead = false;
			isNotWrite = false;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			isNotRead = false;
			isNotWrite = true;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			isNotRead = true;
			isNotWrite = true;
		}

		if (!isNotRead && !isNotWrite) {
			file = mCtx.getExternalFilesDir(null);
		} else {
			file = mCtx.getFilesDir();
		}

		// getExternalFilesDir can return null even when the state reports mounted, so internal
		// storage is the last fallback.
		if (file == null)
			file = mCtx.getFilesDir();

		return file;
	}

	public static File getResourceDirectory(Context mCtx, String fileName) {

		// mkdir creates only the last path level and its result is ignored, so this relies on the
		// root already existing.
		File file = new File(getRootDirectory(mCtx) + "/" + fileName);
		if (!file.exists()) {
			file.mkdir();
		}
		return file;
	}

	/**
	 * Checks the same path that getResourceDirectory builds, but without creating it.
	 */
	public static boolean doesResourceDirectoryExist(Context mCtx, String key) {
		File file = new File(getRootDirectory(mCtx) + "/" + key);
		return file.exists();
	}

	/**
	 * destinationDir must end with a separator, as unzipFile ensures, because the two strings are
	 * joined directly.
	 */
	public static void dirChecker(String destinationDir, String dir) {
		File f = new File(destinationDir + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * Canonical paths resolve .. segments and symbolic links, so an entry ../x under /data/m
	 * yields /data/x, which lacks the /data/m/ prefix and is rejected. The separator is appended
	 * so that a sibling such as /data/m2 does not pass the prefix test.
	 */
	private static boolean isInsideDirectory(String destinationDir, String name)
			throws IOException {
		String base = new File(destinationDir).getCanonicalPath();
		String target = new File(destinationDir + name).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Extracts each entry of zipFile under destinationDir, skipping entries that resolve outside
	 * it, then deletes the zip file. Errors are only printed.
	 */
	public static void unzipFile(Context ctx, String zipFile,
			String destinationDir) {
		FileInputStream fis = null;
		ZipInputStream zis = null;
		String filenameTemp = null;
		BufferedInputStream in = null;
		FileOutputStream out = null;
		BufferedOutputStream dest = null;

		int len;
		int BUFFER = 2048;
		byte data[];

		data = new byte[BUFFER];

		// The trailing slash lets entry names be appended by plain concatenation.
		destinationDir = destinationDir + "/";

		try {
			Log.i(TAG, "unzipping");

			fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(fis);
			
			ZipEntry ze = zis.getNextEntry();

			while (ze != null) {

				filenameTemp = ze.getName();

				if (!isInsideDirectory(destinationDir, filenameTemp)) {
					Log.w(TAG, "skipping entry outside destination: " + filenameTemp);
					ze = zis.getNextEntry();
					continue;
				}

				// Directory entries only create folders; no data is copied for them.
				if (ze.isDirectory()) {
					dirChecker(destinationDir, filenameTemp);

					ze = zis.getNextEntry();
					continue;
				}

				// For a/b/c.txt dirIndex is 3 and a/b/ is created; a name with no slash gives -1,
				// an empty prefix, and so only the destination itself.
				int dirIndex = filenameTemp.lastIndexOf("/");
				(new File(destinationDir
						+ filenameTemp.substring(0, dirIndex + 1))).mkdirs();

				in = new BufferedInputStream(zis);

				out = new FileOutputStream(destinationDir + filenameTemp);
				dest = new BufferedOutputStream(out);

				while ((len = in.read(data)) != -1) {
					dest.write(data, 0, len);
				}

				dest.flush();

				// The entry and its output file are closed before moving on, so only one output
				// file is open at a time.
				zis.closeEntry();

				out.close();


				ze = zis.getNextEntry();
			}
			
			Log.i(TAG, "unzipped");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			// Releases the streams still referenced, including those of an entry interrupted by an
			// exception.
			try {
				if (dest != null) {
					dest.close();
				}
				if (out != null) {
					out.close();
				}
				if (zis != null) {
					zis.close();
				}
				if (in != null) {
					in.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Runs after the try block, so the archive is removed whether or not extraction finished.
		File file = new File(zipFile);
		file.delete();
	}

	/**
	 * Deletes only the direct children and keeps the folder itself; File.delete fails on a child
	 * folder that still has contents, so that folder stays.
	 */
	public static void deleteFiles(String path) {
		
		File file = new File(path);
		// check is it is a directory
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				child.delete();
			}
		}
		
	}

	/**
	 * Sums file lengths recursively: a folder holding 3 bytes and a subfolder with 5 bytes gives
	 * 8. A path that does not exist gives 0.
	 */
	public static long getFileSize(File resource) {
		long result = 0;
		if(resource.exists()){
			File[] list = resource.listFiles();
			for (int i = 0; i < list.length; i++) {
				if (list[i].isDirectory()) {
					result += getFileSize(list[i]);
				} else {
					result += list[i].length();
				}
			}
		}
        return result;
    }

	/**
	 * Deletes the assignment's module without the callee's own event, then tags an event that also
	 * carries assignment type and status. Sizes are read first because the folder is gone
	 * afterwards; Storage Used is the manager's total minus this module, e.g. 500 MB minus 40 MB
	 * gives 460 MB before bucketing.
	 */
	public static DisplayAssignmentResource deleteModule(Context ctx, String publishedCurricKey, DisplayAssignmentResource displayAssignmentResource, String ownerKey) {

        // setup event tracking values
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connManager.getActiveNetworkInfo();

        PublishedCurriculumManager publishedCurriculumManager = new PublishedCurriculumManager(ctx);
        DisplayCurriculumManager displayCurriculumManager = new DisplayCurriculumManager(ctx);
        CourseManager courseManager = new CourseManager(ctx);

        DisplayCurriculumResource displayCurriculumResource = displayAssignmentResource.getModule();
        DisplayCurriculumResource chapter = displayCurriculumManager.read(ownerKey, displayCurriculumResource.getParentKey());
        PublishedCurriculumResource publishedCurriculumResource = publishedCurriculumManager.read(ownerKey, publishedCurricKey);
        CourseResource courseResource = courseManager.read(ownerKey);

        File destinationFile = getResourceDirectory(ctx, displayCurriculumResource.getCurricKey());
        long moduleSize = getFileSize(destinationFile);
        Long totalSize = displayCurriculumManager.getTotalSize() - moduleSize;

        // Passing false keeps the callee from tagging a second event for the same deletion.
        if (deleteModule(ctx, displayCurriculumResource, false, ownerKey)) {
            // module was deleted.
            displayAssignmentResource.setModule(displayCurriculumResource);

            // tag the event
            EventTracker.tagEvent(ctx,
                    "Module Download Deleted",
                    "Assignment Type", displayAssignmentResource.getAssignmentType().toString(),
                    "Assigment Status", EventTracker.getEnumValue(displayAssignmentResource.getAssignmentStatus()),
                    "Course Name", courseResource.getName(),
                    "Curricula Name", publishedCurriculumResource.getName(),
                    "Chapter Name", chapter.getName(),
                    "Module Name", displayCurriculumResource.getName(),
                    "Connection Type", activeInfo != null ? StringUtils.camelCase(activeInfo.getTypeName()) : "NO CONNECTION",
                    "Module Size", EventTracker.bucketModuleSize.getBucket(moduleSize / Constants.BYTES_PER_MB),
                    "Storage Used", EventTracker.bucketTotalStorage.getBucket(totalSize / Constants.BYTES_PER_MB));
        }

        return(displayAssignmentResource);
    }

	/**
	 * Deletes the module with the callee's own event tagging on; the boolean outcome is discarded.
	 */
	public static void deleteModule(Context ctx, DisplayCurriculumResource displayCurriculumResource, String ownerKey) {

        deleteModule(ctx, displayCurriculumResource, true, ownerKey);
	}

    /**
     * Returns true only if the module is marked downloaded, its folder exists and no exception is
     * thrown. The status is reset to NotDownloaded after the rm process finishes.
     */
    public static boolean deleteModule(Context ctx, DisplayCurriculumResource displayCurriculumResource, boolean createEventDeleteModule, String ownerKey) {
        DisplayCurriculumResource chapter;
        boolean result = false;

        File destinationFile = getResourceDirectory(ctx, displayCurriculumResource.getCurricKey());
        // Both the downloaded flag and the folder must be present; otherwise nothing runs and
        // false is returned.
        if (displayCurriculumResource.isDownloaded() && (new File(destinationFile.getPath())).exists()) {
            // pass the path as a single argument so it is never split into several
            String[] cmd = {"rm", "-r", destinationFile.getPath()};
            Runtime runtime = Runtime.getRuntime();
            try {
                // Measured before rm runs, since the files are gone afterwards; skipped when no
                // event will use it.
                long moduleSize = createEventDeleteModule ? getFileSize(destinationFile) : 0;
                Process process = runtime.exec(cmd);
                try {
                    // Waiting means the folder is gone before the status is reset; the finally
                    // block releases the process's pipes even if waiting is interrupted.
                    process.waitFor();
                } finally {
                    process.getOutputStream().close();
                    process.getInputStream().close();
                    process.getErrorStream().close();
                }
                DisplayCurriculumManager displayCurriculumManager = new DisplayCurriculumManager(ctx);
                // The status is reset with a size of 0 once rm has returned.
                displayCurriculumManager.updateAllStatus(displayCurriculumResource, DisplayCurriculumResource.CurriculumStatus.NotDownloaded, 0);

                if (createEventDeleteModule) {
                    // setup event tracking values
                    ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeInfo = connManager.getActiveNetworkInfo();

                    PublishedCurriculumManager publishedCurriculumManager = new PublishedCurriculumManager(ctx);
                    DisplayCurriculumManager localDisplayCurriculumManager = new DisplayCurriculumManager(ctx);
                    CourseManager courseManager = new CourseManager(ctx);

                    // chapter
                    chapter = localDisplayCurriculumManager.readChapter(ownerKey, displayCurriculumResource.getParentKey());
                    // published curriculum
                    PublishedCurriculumResource publishedCurriculumResource = publishedCurriculumManager.read(ownerKey, chapter.getParentKey());
                    // course resource
                    CourseResource courseResource = courseManager.read(publishedCurriculumResource.getCourseKey());

                    // Same figure as in the assignment overload: total storage after removing this
                    // module's bytes.
                    long totalSize = localDisplayCurriculumManager.getTotalSize() - moduleSize;

                    EventTracker.tagEvent(ctx,
                            "Module Download Deleted",
                            "Course Name", courseResource.getName(),
                            "Curricula Name", publishedCurriculumResource.getName(),
                            "Chapter Name", chapter.getName(),
                            "Module Name", displayCurriculumResource.getName(),
                            "Connection Type", activeInfo != null ? StringUtils.camelCase(activeInfo.getTypeName()) : "NO CONNECTION",
                            "Module Size", EventTracker.bucketModuleSize.getBucket(moduleSize / Constants.BYTES_PER_MB),
                            "Storage Used", EventTracker.bucketTotalStorage.getBucket(totalSize / Constants.BYTES_PER_MB));
                }
                result = true;
            } catch (Exception e) {
                Log.e(TAG, "error deleting module", e);
            }
        }
        return (result);
    }
}
