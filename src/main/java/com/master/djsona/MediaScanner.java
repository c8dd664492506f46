package com.master.djsona;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Scans the storage roots for audio files and keeps a per-root count of what was found.
 */
public class MediaScanner
{
	/**
	 * Matching is exact and case-sensitive against the text after the last dot, so "Song.MP3" is
	 * not picked up.
	 */
	public static final String[] audioExtensions = {"au", "aiff", "aac", "ac3", "amr", "ape", "flac", "m4a",
	  "mp1", "mp2", "mp3", "mpc", "ogg", "opus", "ra", "tta", "voc", "wav"};

	/**
	 * File plus scan metadata; name, extension and parent stay null until listChildren or the
	 * caller sets them.
	 */
	public static class MediaFile extends File
	{
		public boolean directory = false;
		public String path;
		public String extension;
		public String name;
		public MediaFile parent;

		public MediaFile(String path)
		{
			super(path);
			this.path = path;
		}

		/**
		 * Needs name set. With name "track.mp3" and extension "mp3" this returns "track"; with no
		 * extension, the whole name.
		 */
		public String getBaseName()
		{
			return extension!=null ? name.substring(0, name.length()-extension.length()-1) : name; 
		}

		public void parseExtension()
		{
			// A dot at index 0 is not taken as a separator; with no dot, extension keeps its
			// previous value.
			int dot  = path.lastIndexOf('.');
			if (dot > 0) extension = path.substring(dot+1);
		}
	}

	/**
	 * One entry per storagePaths index, holding the number of audio files found under that root in
	 * the last scan.
	 */
	public ArrayList<Integer> countsPerPath = new ArrayList<Integer>();
	private int pathFileCount = 0;
	public boolean found = false;
	Context context;
	public ArrayList<String> storagePaths;
	public ArrayList<MediaFile> mediaFiles = new ArrayList<MediaFile>();
	// accepts visible folders without .nomedia and audio files
	private FileFilter audioFilter = new FileFilter()
	{
		@Override
		public boolean accept(File file)
		{
			boolean accepted = false;
			try
			{
				if (file.isDirectory())
				{
					// An empty name makes charAt throw; the catch below turns that into a
					// rejection.
					if (file.getName().charAt(0) != '.' && !new File(file.getAbsolutePath() + "/.nomedia").exists())
						accepted = true;
				}
				else if (MediaScanner.isAudioFile(MediaScanner.getExtension(file.getAbsolutePath())))
				{
					accepted = true;
				}
			}
			catch (Exception e)
			{
			}
			return accepted;
		}
	};
	MediaDatabase callback;

	public MediaScanner(Context c, MediaDatabase callbackDb)
	{
		context = c;
		callback = callbackDb;
		storagePaths = getStoragePaths();
		// Sized to match storagePaths so scanMedia can call set(i) for every root.
		countsPerPath.clear();
		for (int i = 0; i < storagePaths.size(); i++)
		{
			countsPerPath.add(0);
			System.out.println("MediaScan- Sdcards: index:" + i + " path:" + storagePaths.get(i));
		}
	}

	/**
	 * Rebuilds mediaFiles from every root. Nothing is scanned unless primary external storage
	 * reports mounted, and in that case countsPerPath keeps its old values.
	 */
	public void scanMedia()
	{
		mediaFiles.clear();
		found = false;
		long begin = System.currentTimeMillis();
		System.out.println("MediaScan- Finding Media Started " + begin);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			for (int i = 0; i < storagePaths.size(); i++)
			{
				// Reset per root so countsPerPath records only this root's files; a missing root
				// records 0.
				pathFileCount = 0;
				MediaFile root = new MediaFile(storagePaths.get(i));
				if (root.exists())
				{
					root.name = root.getName();
					root.directory = true;
					scanFolder(root);
				}
				countsPerPath.set(i, pathFileCount);
			}
			if (mediaFiles.size() > 0)
			{
				found = true;
			}
		}
		long end = System.currentTimeMillis();
		System.out.println("MediaScan- Finding Media Finished " + end + " in " + (end - begin) / 1000.0f
		  + " sec Success:" + found + " Found files:" + mediaFiles.size());
	}

	/**
	 * Returns the text after the last dot of the whole string, "" for a trailing dot, and null
	 * when there is no dot or the input is null.
	 */
	public static String getExtension(String file)
	{
		String extension = null;
		try
		{
			int lastDot = file.lastIndexOf('.');
			if (lastDot != -1) extension = file.substring(lastDot + 1);
		}
		catch (Exception e)
		{
		}
		return extension;
	}

	public static boolean isAudioFile(String extension)
	{
		boolean result = false;
		if (extension != null)
		{
			for (int i = 0; i < audioExtensions.length; i++)
			{
				if (extension.equals(audioExtensions[i]))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the direct children worth scanning: visible folders without a .nomedia file and
	 * visible audio files. An unreadable folder (list() gives null) yields an empty list.
	 */
	private ArrayList<MediaFile> listChildren(MediaFile folder)
	{
		String[] array = folder.list();
		ArrayList<MediaFile> files = new ArrayList<MediaFile>();
		if (array != null)
		{
			for (int i = 0; i < array.length; i++)
			{
				String file = array[i];
				if (file != null && file.length() > 0 && file.charAt(0) != '.')
				{
					MediaFile mediaFile = new MediaFile(folder.path + "/" + file);
					boolean directory = mediaFile.isDirectory();
					if (directory)
					{
						if (new File(mediaFile.path+"/.nomedia").exists()) continue;
					}
					else
					{
						mediaFile.extension = MediaScanner.getExtension(file);
						if (!MediaScanner.isAudioFile(mediaFile.extension)) continue;
					}
					mediaFile.parent = folder;
					mediaFile.name = file;
					mediaFile.directory = directory;
					files.add(mediaFile);
				}
			}
		}
		return files;
	}
	 
	/**
	 * Breadth-first walk using folders as a FIFO queue, so mediaFiles fills level by level under
	 * root.
	 */
	public void scanFolder(MediaFile root)
	{
		java.util.ArrayList<MediaFile> folders = new ArrayList<MediaFile>();
		folders.add(root);
		while (folders.size()>0)
		{
			MediaFile parent = folders.get(0);
			folders.remove(0);
			ArrayList<MediaFile> files = listChildren(parent);
			for (int i = 0; i < files.size(); i++)
			{
				MediaFile f = files.get(i);
				if (f.directory)
				{
					folders.add(f);
				}
				else
				{
					mediaFiles.add(f);
					pathFileCount++;
				}
			}
		}
	}

	/**
	 * Returns the roots to scan, external storage first, with duplicate and nested paths dropped.
	 * The list always holds at least one entry.
	 */
	public ArrayList<String> getStoragePaths()
	{
		// internal storage path, sdcards are stored in folders appended to this
		String path = "";
		String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		char separator = File.separatorChar;
		// Keeps the text up to and including the first separator after index 0, e.g.
		// "/storage/emulated/0" gives "/storage/".
		for (int i = 0; i < externalPath.length(); i++)
		{
			char c = externalPath.charAt(i);
			path += c;
			if (i > 0 && c == separator) break;
		}

		ArrayList<String> paths = new ArrayList<String>();
		paths.add(externalPath);

		// Only an empty externalPath leaves path empty; then externalPath is the only root.
		if (path.length() == 0) return paths;

		int sdkVersion = Build.VERSION.SDK_INT;

		//Method 1: get removable storage paths using android apis (only works on kitkat or higher)
		//and compare external storage path to those paths and get paths which are strictly different from it.
		ArrayList<String> possiblePaths = new ArrayList<String>();
		int method1Result = 0;
		if (sdkVersion >= 19)
		{
			String relativeRoot = null;
			File root = context.getExternalFilesDir(null);
			if (root != null)
			{
				String xternalPath = root.getAbsolutePath();
				// e.g. app dir "/storage/emulated/0/Android/data/<pkg>/files" under
				// "/storage/emulated/0" gives relativeRoot "/Android/data/<pkg>/files".
				if (xternalPath.startsWith(externalPath)) relativeRoot = xternalPath.substring(externalPath.length());
			}
			if (relativeRoot == null)
			{
				relativeRoot = "/Android/data/" + DiscDjHelper.PACKAGE_NAME;
			}
			File[] filesDirs = context.getExternalFilesDirs(null);
			if (filesDirs != null && filesDirs.length > 0)
			{
				for (int i = 0; i < filesDirs.length; i++)
				{
					if (filesDirs[i] != null)
					{
						try
						{
							//some items in this array could be null. Devices could malfunction.
							String filePath = filesDirs[i].getAbsolutePath();
							if (!filePath.startsWith(externalPath))
							{
								possiblePaths.add(filePath);
							}
						}
						catch (Exception e)
						{
						}
					}
				}
				if (possiblePaths.size() > 0)
				{
					for (int i = 0; i < possiblePaths.size(); i++)
					{
						// e.g. "/storage/sdcard1/Android/data/<pkg>/files" yields root
						// "/storage/sdcard1". Entries without relativeRoot stay in possiblePaths
						// for method 2.
						int index = possiblePaths.get(i).indexOf(relativeRoot);
						//add all exist path with useful position
						if (index > 0)
						{
							paths.add(possiblePaths.get(i).substring(0, index));
							possiblePaths.remove(i);
							// Step back after removing so the shifted next entry is not skipped.
							i--;
						}
					}
					method1Result = possiblePaths.size() > 0 ? 1 : 2;//0:no element 1:there are bad elements 2: good
				}
			}
		}

		//Method 2: read from /proc/mounts file and get removable storage paths. Paths left over by method 1
		// are matched to the longest mount path containing them. We also trust 
		// on this method to recognize otg usb storages.
		ArrayList<String> devPaths = new ArrayList<String>();
		ArrayList<String> mountPaths = new ArrayList<String>();
		try
		{
			String line;
			BufferedReader bufferedReader;
			File file = new File("/proc/mounts");
			if (file.exists())
			{
				bufferedReader = new BufferedReader(new FileReader(file));
			}
			else
			{
				java.lang.Process process = Runtime.getRuntime().exec("mount");
				bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			}
			while ((line = bufferedReader.readLine()) != null)
			{
				if (line.contains("tmpfs")) continue;
				// Fields are space separated: device first, mount point second.
				String[] parts = line.split(" ");
				if (parts.length < 2)
				{
					continue;
				}
				String devPath = parts[0];
				String mountPath = parts[1];
				if (devPath != null && mountPath != null)
					if (devPath.length() > 0
					  && mountPath.length() > 0
					  && devPath.charAt(0) == separator) //force it to start from /
					if (new File(mountPath).exists())
					{
						// some devices have mount path valid for two different things
						if (mountPath.contains("legacy") || mountPath.contains("/secure") ||
						  mountPath.contains("/asec") || mountPath.contains("/obb")) continue;
						if (mountPath.contains("/runtime")) continue;
						devPaths.add(devPath);
						mountPaths.add(mountPath);
					}

			}
			bufferedReader.close();
		}
		catch (Exception e)
		{
		}

		// With no usable mount entries, the method 1 roots are returned unchanged.
		if (devPaths.size() > 0)
		{
			if (method1Result > 0)
			{
				// paths left over by method 1: add the longest mount path containing each of them
				if (method1Result == 1)
				{
					for (int i = 0; i < possiblePaths.size(); i++)
					{
						String tempPath = possiblePaths.get(i);
						int largestMatch = -1;
						String bestPath = null;
						for (int j = 0; j < mountPaths.size(); j++)
						{
							String remPath = mountPaths.get(j);
							// select largest match.
							if (tempPath.startsWith(remPath))
							{
								// The longest mount point prefixing the leftover path wins, e.g.
								// "/storage/sdcard1" over "/storage".
								if (largestMatch < 0 || remPath.length() > largestMatch)
								{
									bestPath= remPath;
									largestMatch = remPath.length();
								}
							}
						}
						if (bestPath != null) paths.add(bestPath);
					}
				}

				// sdcards are already known, only keep otg/usb/udisk mounts
				for (int j = mountPaths.size() - 1; j >= 0; j--)
				{
					String lowerPath = mountPaths.get(j).toLowerCase();
					if (!lowerPath.contains("usb") && !lowerPath.contains("udisk") && !lowerPath.contains("otg"))
					{
						mountPaths.remove(j);
					}
				}
			}
			else
			{
				// delete any path which is confirmed not to be the sdcard for sure
				for (int j = mountPaths.size() - 1; j >= 0; j--)
				{
					// only add sdcards to paths but only accept otg/usb/udisk names for non sdcards
					String mountPath = mountPaths.get(j);
					String lowerPath = mountPaths.get(j).toLowerCase();
					if (!mountPath.startsWith(path) &&
					  !mountPath.contains("media_rw") &&
					  !lowerPath.contains("usb") && !lowerPath.contains("udisk") && !lowerPath.contains("otg"))
					{
						// unsupported paths by default
						mountPaths.remove(j);
					}
				}
			}

			// if not already included, add found paths as first entries to mountPaths
			for (int i = paths.size() - 1; i >= 0; i--)
			{
				// Walking backwards while inserting at 0 keeps these roots in their original order
				// ahead of the mount entries, externalPath first.
				if (!mountPaths.contains(paths.get(i)))
					mountPaths.add(0, paths.get(i));
			}
			paths.clear();

			// remove either partial paths or same files on different directories
			if (mountPaths.size() > 1)
			{
				class PathItem
				{
					public String path;
					public String[] files;
					public int fileCount;
				}
				ArrayList<PathItem> pItems = new ArrayList<PathItem>();
				for (int i = 0; i < mountPaths.size(); i++)
				{
					File list = new File(mountPaths.get(i));
					String[] values = list.list();
					// Removing at i and stepping back keeps the next entry from being skipped.
					if (values == null || values.length == 0)
					{
						// to make sure we delete any empty folder or folder not having read permission
						mountPaths.remove(i);
						i--;
					}
					else
					{
						PathItem item = new PathItem();
						item.path = mountPaths.get(i);
						item.files = values;
						item.fileCount = item.files.length;
						pItems.add(item);
					}
				}

				if (pItems.size() > 1)
				{
					while (pItems.size() > 0)
					{
						ArrayList<PathItem> items2 = new ArrayList<PathItem>();
						PathItem baseItem = pItems.get(0);
						items2.add(baseItem);
						pItems.remove(0);
						for (int j = 0; j < pItems.size(); j++)
						{
							PathItem item2 = pItems.get(j);
							// Two roots count as the same storage when they hold the same number
							// of entries and each of the base's first 30 names appears in the
							// other.
							if (baseItem.fileCount == item2.fileCount)
							{
								// compare the first 30 files of both paths and take them 
								// as the same if all of those names are found in the other one
								boolean same = true;
								for (int k = 0; k < 30 && k < baseItem.files.length; k++)
								{
									same = false;
									for (String file : item2.files)
									{
										if (baseItem.files[k].equals(file))
										{
											same = true;
											break;
										}
									}
									if (!same) break;
								}
								if (same)
								{
									items2.add(item2);
									pItems.remove(j);
									j--;
								}
							}
						}

						if (items2.size() > 1)
						{
							boolean match = false;
							for (int j = 0; j < items2.size(); j++)
							{
								// If the group contains externalPath, that path stands for the
								// whole group.
								if (externalPath.equals(items2.get(j).path))
								{
									paths.add(externalPath);
									match = true;
									break;
								}
							}
							if (!match)
							{
								// we have a group of same items paths. Lets bring first which matches externalPath
								//remove items not having externalPath in them
								boolean found = false;
								for (int j = 0; j < items2.size(); j++)
								{
									PathItem item = items2.get(j);
									// Once a member under the path prefix is seen, the loop
									// restarts and drops members outside it; if none is under the
									// prefix, the group stays whole.
									if (!found)
									{
										if (item.path.startsWith(path))
										{
											found = true;
											j = -1;
											continue;
										}
									}
									else
									{
										if (!item.path.startsWith(path))
										{
											items2.remove(j);
											j--;
										}
									}
								}

								// now add the longest path
								if (items2.size() > 1)
								{
									// The longest remaining path stands for the group.
									int largest = 0;
									for (int j = 1; j < items2.size(); j++)
									{
										PathItem item = items2.get(j);
										PathItem large = items2.get(largest);
										if (item.path.length() > large.path.length())
										{
											largest = j;
										}
									}
									paths.add(items2.get(largest).path);
								}
								else
								{
									paths.add(items2.get(0).path);
								}
							}
						}
						else
							// a single unique
							paths.add(baseItem.path);
					}
				}
				else
					paths.add(externalPath);
			}
			// Fallback when every candidate was dropped.
			if (paths.size() == 0) paths.add(externalPath);
		}

		// if a subpath is added, remove it. We already found the main one 
		if (paths.size() > 1)
		{
			ArrayList<String> filtered = new ArrayList<String>();

			// Drops paths that start with an earlier one and paths lying under a later one, e.g.
			// keeps "/storage/sdcard1" and drops "/storage/sdcard1/usb".
			while (paths.size() > 0)
			{
				String tempPath = paths.get(0);
				paths.remove(0);
				for (int j = 0; j < paths.size(); j++)
				{
					if (paths.get(j).startsWith(tempPath)) {paths.remove(j); j--;}
				}
				boolean notSubPath = true;
				for (int j = 0; j < paths.size(); j++)
				{
					if (tempPath.startsWith(paths.get(j))) {notSubPath = false; break;}
				}
				if (notSubPath) filtered.add(tempPath);
			}
			paths = filtered;
		}
		return paths;

	}
}
