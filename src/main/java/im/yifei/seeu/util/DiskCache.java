/*
 * Stores strings as files in a cache directory, one file per key, with optional expiry and with
 * size and count limits. getInstance keeps one DiskCache per directory and process id in a static
 * map. Each instance owns a FileStore that turns keys into file names, tracks total bytes and file
 * count, and keeps last-use times for least-recently-used eviction. putString removes the old
 * file, writes the new one and then lets FileStore account for it and evict. getAsString refreshes
 * the use time and drops entries whose header shows they have expired.
 */
package im.yifei.seeu.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiskCache {
    /**
     * Keyed by the absolute directory path plus "_" and the process id, so one directory opened in
     * two processes gets separate instances with separate size accounting.
     */
    private static Map<String, DiskCache> instances = new HashMap<>();
    private FileStore storage;

    /**
     * Creates the directory if needed and throws when it neither exists nor can be made; FileStore
     * then starts its background scan of existing files.
     */
    private DiskCache(File cacheDir, long sizeLimit, int countLimit) {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        storage = new FileStore(cacheDir, sizeLimit, countLimit);
    }

    public static DiskCache getCache(Context ctx) {
        return getCache(ctx, "ACache");
    }

    /**
     * The limits are 50,000,000 bytes and Integer.MAX_VALUE files, so in practice only size
     * triggers eviction.
     */
    public static DiskCache getCache(Context ctx, String cacheName) {
        File f = new File(ctx.getCacheDir(), cacheName);
        return getInstance(f, 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    /**
     * A later call for the same directory in the same process returns the existing instance and
     * ignores the new limits. The lookup uses getAbsoluteFile, whose string form equals the
     * getAbsolutePath used for the put.
     */
    public static DiskCache getInstance(File cacheDir, long sizeLimit, int countLimit) {
        DiskCache instance = instances.get(cacheDir.getAbsoluteFile() + getPid());
        if (instance == null) {
            instance = new DiskCache(cacheDir, sizeLimit, countLimit);
            instances.put(cacheDir.getAbsolutePath() + getPid(), instance);
        }
        return instance;
    }

    private static String getPid() {
        return "_" + android.os.Process.myPid();
    }

    /**
     * Returns the stored text with any expiry header removed, or an empty string when the file is
     * missing, expired or unreadable. Callers cannot tell these cases from a stored empty string.
     * The use time is refreshed before the existence check.
     */
    public String getAsString(String key) {
        File file = storage.getFileAndTouch(key);
        if (!file.exists())
            return "";
        BufferedReader br = null;
        boolean removeFile = false;
        String line;
        StringBuilder readString = new StringBuilder();
        try {
            br = new BufferedReader(new FileReader(file));
            char[] buf = new char[1024];
            int n;
            while ((n = br.read(buf)) != -1) {
                readString.append(buf, 0, n);
            }
            // For an expired entry the file is deleted in the finally block once the reader is
            // closed, and the store's size and count drop with it.
            if (EntryCodec.isExpired(readString.toString())) {
                removeFile = true;
                return "";
            } else
                return EntryCodec.stripHeader(readString.toString());

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (removeFile)
                remove(key);
        }

    }

    /**
     * Removing first subtracts the old file's size and count, so putFile can add the new file
     * without counting the key twice. putFile runs in finally, so the file is accounted for even
     * if writing failed partway.
     */
    public void putString(String key, String value) {
        File file = storage.getFileForKey(key);
        remove(key);
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(file), 1024);
            bufferedWriter.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            storage.putFile(file);
        }
    }

    /**
     * Example: a duration of 60 written when the clock reads 5000 ms gives "0000000005000-60 "
     * followed by the value; getAsString treats it as expired once the clock passes 65000 ms.
     */
    public void putStringWithExpiry(String key, String value, int durationInSec) {
        putString(key, EntryCodec.buildEntry(durationInSec, value));
    }

    /**
     * Returns the raw file with any header still in it, or null if absent; it neither refreshes
     * the use time nor checks expiry.
     */
    public File getFile(String key) {
        File f = storage.getFileForKey(key);
        if (f.exists())
            return f;
        return null;
    }

    /**
     * Returns false when the file could not be deleted, including when it does not exist; in that
     * case size and count stay unchanged.
     */
    public boolean remove(String key) {
        return storage.deleteKey(key);
    }

    // Entries carry a header of a 13-digit timestamp, '-', the lifetime in seconds and a space.
    private static class EntryCodec {

        private static int indexOfByte(byte[] source, char target) {
            for (int i = 0; i < source.length; i++) {
                if (source[i] == target)
                    return i;
            }
            return -1;
        }

        /**
         * Pads the millisecond clock with leading zeros to 13 digits so that '-' always sits at
         * index 13, where hasHeader looks for it.
         */
        private static String timestampPrefix(int durationInSec) {
            long currentTime = System.currentTimeMillis();
            String timestamp = "" + currentTime;
            while (timestamp.length() < 13) {
                timestamp = "0" + timestamp;
            }
            return "" + timestamp + "-" + durationInSec + " ";
        }

        /**
         * A header needs more than 15 bytes, '-' at index 13 and the first space after index 14,
         * which leaves at least one duration digit. Example: "0000000005000-60 x" passes, with the
         * space at index 16.
         */
        private static boolean hasHeader(byte[] data) {
            if (data == null ||
                    data.length <= 15 ||
                    data[13] != '-' ||
                    indexOfByte(data, ' ') <= 14) {
                return false;
            }
            return true;
        }

        private static boolean isExpired(String str) {
            return isExpired(str.getBytes());
        }

        /**
         * An entry without a valid header never counts as expired. Otherwise the entry expires
         * once the clock passes the creation time plus the duration times 1000 ms.
         */
        private static boolean isExpired(byte[] data) {
            String[] meta = splitHeader(data);
            if (meta != null && meta.length == 2) {
                String timestamp = meta[0];
                while (timestamp.startsWith("0")) {
                    timestamp = timestamp.substring(1, timestamp.length());
                }
                long t1 = Long.valueOf(timestamp);
                long t2 = Long.valueOf(meta[1]);
                if (System.currentTimeMillis() > t1 + t2 * 1000) {
                    return true;
                }
            }
            return false;
        }

        private static String buildEntry(int durationInSec, String entry) {
            return timestampPrefix(durationInSec) + entry;
        }

        /**
         * Returns the 13 timestamp bytes and the bytes from index 14 up to the first space, or
         * null when there is no header.
         */
        private static String[] splitHeader(byte[] data) {
            if (!hasHeader(data)) {
                return null;
            }
            String[] parts = new String[2];
            parts[0] = new String(copyRange(data, 0, 13));
            int index = indexOfByte(data, ' ');
            parts[1] = new String(copyRange(data, 14, index));
            return parts;
        }

        /**
         * Drops everything up to and including the first space only when a header is present;
         * other strings, and null, come back unchanged.
         */
        private static String stripHeader(String string) {
            if (string == null)
                return string;
            byte[] data = string.getBytes();
            if (hasHeader(data)) {
                int index = string.indexOf(' ');
                return string.substring(index + 1, string.length());
            }
            return string;
        }

        /**
         * end is exclusive and must not be less than begin; if data is shorter than end, the tail
         * of the result stays zero-filled.
         */
        private static byte[] copyRange(byte[] data, int begin, int end) {
            int len = end - begin;
            if (len < 0) {
                throw new IllegalArgumentException(begin + " > " + end);
            }
            byte[] ret = new byte[len];
            System.arraycopy(data, begin, ret, 0, Math.min(data.length - begin, len));
            return ret;
        }
    }

    /**
     * Keeps the accounting and eviction for one directory. The counters are atomics and timestamps
     * is a synchronized map because the startup scan runs on its own thread while callers read and
     * write.
     */
    public class FileStore {
        /**
         * Maps each file to its last-use time in milliseconds; the smallest value is evicted
         * first.
         */
        private final Map<File, Long> timestamps = Collections.synchronizedMap(new HashMap<File, Long>());
        protected File directory;
        private final long maxSize;
        private final int maxCount;
        private final AtomicLong totalSize;
        private final AtomicInteger fileCount;

        private FileStore(File directory, long maxSize, int maxCount) {
            this.directory = directory;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            initSizes();
        }

        /**
         * Marks the key's file as used now, moving it to the back of the eviction order.
         */
        private File getFileAndTouch(String key) {
            File f = getFileForKey(key);
            Long currentTime = System.currentTimeMillis();
            timestamps.put(f, currentTime);
            return f;
        }

        /**
         * Counts the files already in the directory on a background thread and seeds their use
         * times from lastModified, so eviction order carries over from earlier runs. The totals
         * are added rather than set, so puts made before the scan finishes are kept.
         */
        private void initSizes() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int totalSize = 0;
                    int fileCount = 0;
                    File[] files = directory.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            long size = fileSize(f);
                            totalSize += size;
                            fileCount++;
                            timestamps.put(f, f.lastModified());
                        }
                        FileStore.this.totalSize.addAndGet(totalSize);
                        FileStore.this.fileCount.addAndGet(fileCount);

                    }
                }
            }).start();
        }

        /**
         * Makes room for f before counting it, first by file count and then by size, evicting the
         * least recently used file each round. Example: with maxSize 100, total 90 and a new
         * 20-byte file, files are evicted until the total plus 20 is at most 100, then 20 is
         * added.
         */
        private void putFile(File f) {
            int curFileCount = fileCount.get();
            while (curFileCount + 1 > maxCount) {
                long freedSize = evictOldest();
                totalSize.addAndGet(-freedSize);
                curFileCount = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1);

            long fileSize = fileSize(f);
            long curCacheSize = totalSize.get();
            while (curCacheSize + fileSize > maxSize) {
                long freedSize = evictOldest();
                curCacheSize = totalSize.addAndGet(-freedSize);
            }
            totalSize.addAndGet(fileSize);

            Long currentTime = System.currentTimeMillis();
            f.setLastModified(currentTime);
            timestamps.put(f, currentTime);
        }

        /**
         * Scans linearly for the smallest use time, and a tie keeps the entry met first. Iterating
         * a synchronized map's entry set must hold the map's lock, hence the block. Returns the
         * deleted file's size, or 0 when nothing is tracked; the caller adjusts the totals.
         */
        private long evictOldest() {
            if (timestamps.isEmpty())
                return 0;
            long size = 0;
            File leastRecent = null;
            Set<Map.Entry<File, Long>> entries = timestamps.entrySet();
            synchronized (timestamps) {
                Long oldestTime = null;
                for (Map.Entry<File, Long> entry : entries) {
                    if (leastRecent == null) {
                        leastRecent = entry.getKey();
                        oldestTime = entry.getValue();
                    } else {
                        Long storedTime = entry.getValue();
                        if (storedTime < oldestTime) {
                            leastRecent = entry.getKey();
                            oldestTime = storedTime;
                        }
                    }
                }
            }
            // The size is read before deleting because a deleted file reports length 0.
            size = fileSize(leastRecent);
            leastRecent.delete();
            timestamps.remove(leastRecent);
            return size;
        }

        private long fileSize(File f) {
            return f.length();
        }

        /**
         * The file name is the key's decimal hashCode, so key "a" becomes file "97", and keys with
         * equal hash codes share one file.
         */
        private File getFileForKey(String key) {
            return new File(directory, key.hashCode() + "");
        }

        /**
         * Changes size and count only after the delete succeeds, so a missing file leaves the
         * totals unchanged.
         */
        private boolean deleteKey(String key) {
            File f = getFileForKey(key);
            long size = fileSize(f);
            if (!f.delete())
                return false;
            timestamps.remove(f);
            totalSize.addAndGet(-size);
            fileCount.addAndGet(-1);
            return true;
        }
    }
}
