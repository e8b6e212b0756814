package utils.files;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import utils.ostools.OS;

public class FileLockUtil {

    /**
     * Holds the open file together with its lock. The lock lasts only while openRAF stays open, so
     * pass this to releaseLock when done.
     */
    public static class LockResult {
        public File lockFile;
        public RandomAccessFile openRAF;
        public FileLock lock;
    }

    public static void releaseLock(LockResult lock) {
        if (lock == null) {
            return;
        }

        // The lock is released before the file is closed, and each step swallows its own failure
        // so the close still runs. A null result is ignored.
        if (lock.lock != null) {
            try {
                lock.lock.release();
            } catch (Throwable t) {
            }
        }
        if (lock.openRAF != null) {
            try {
                lock.openRAF.close();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Locks file exclusively, blocking until the lock is obtained.
     *
     * Note this lock is retained as long as the JVM maintains the lock,
     * even if the calling method falls off the stack.
     *
     * CAVEAT!!! Other native or other processes can ignore the lock.
     *
     * @param fileToLock
     * @return the lock result, or null if the lock could not be obtained.
     */
    public static LockResult lockFile(final File fileToLock)  {
        LockResult lock = new LockResult();
        try {
            lock.lockFile = fileToLock;
            lock.openRAF = new RandomAccessFile(fileToLock, "rw");
            lock.lock = null;

            lock.openRAF.setLength(0);                         // truncate the lock file
            setReadable(fileToLock);

            System.out.println("[FileUtil] Locking file ["+fileToLock.getAbsolutePath()+"]");
            // Blocks until an exclusive lock over the whole file is granted. If this JVM already
            // holds an overlapping lock, this throws and the method returns null.
            lock.lock = lock.openRAF.getChannel().lock();
            System.out.println("[FileUtil] Got file lock.");

            return lock;
        } catch (Throwable t) {
            // Closing the file on any failure keeps a failed attempt from holding a handle.
            if (lock.openRAF != null) {
                try {
                    lock.openRAF.close();
                } catch (IOException ioe) {

                }
            }
            System.out.println("[FileUtil] Unable to lock file ["+fileToLock.getAbsolutePath()+"]");
            t.printStackTrace();
            return null;
        }
    }


    public static void main(String args[]) throws IOException, InterruptedException {
        File file = File.createTempFile("woot", "tmp");
        file = new File(file.getParentFile(), "test.lock");
        FileUtil.writeFile(file, "112309-12-30192-3091-2039-102931-0231".getBytes());
        // Taken in this JVM, so the check below overlaps it and reports the file as locked.
        LockResult res = sharedLockFile(file, false);
        System.out.println(res.lock.isShared());
        System.out.println(isFileCurrentlyLocked(file));
    }

    public static LockResult sharedLockFile(final File fileToLock, final boolean clearLockFile)  {
        LockResult lock = new LockResult();
        try {
            lock.lockFile = fileToLock;
            lock.openRAF = new RandomAccessFile(fileToLock, "rw");
            lock.lock = null;

            if (!fileToLock.exists() || clearLockFile) {
                lock.openRAF.setLength(0);
            }
            setReadable(fileToLock);

            System.out.println("[FileUtil] Locking file ["+fileToLock.getAbsolutePath()+"]");
            // A shared lock over 0..Long.MAX_VALUE covers the file at any size. Other shared
            // holders are allowed, but exclusive lockers wait. Where the OS has no shared locks,
            // the JVM grants an exclusive one instead.
            lock.lock = lock.openRAF.getChannel().lock(0, Long.MAX_VALUE, true);
            System.out.println("[FileUtil] Got file lock.");

            return lock;
        } catch (Throwable t) {
            if (lock.openRAF != null) {
                try {
                    lock.openRAF.close();
                } catch (IOException ioe) {

                }
            }
            System.out.println("[FileUtil] Unable to lock file ["+fileToLock.getAbsolutePath()+"]");
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Tests to see if file is locked, obtaining a lock if it can and then releasing it...
     * @param fileToLock
     * @return true if file is locked, false if it is not
     */
    public static boolean isFileCurrentlyLocked(final File fileToLock)  {
        try {
            if(!fileToLock.exists()) {
                System.out.println("[FileUtil] Lock file " + fileToLock + " does not exist. Assuming not locked.");
                return false;
            }

            boolean isRunning = false;
            // Opened with "rw" because an exclusive tryLock needs a writable channel.
            RandomAccessFile raf = new RandomAccessFile(fileToLock, "rw");
            System.out.println("[FileUtil] Trying to lock file ["+fileToLock.getAbsolutePath()+"]");
            try {
                FileLock lock = null;
                try {
                    lock = raf.getChannel().tryLock();
                } catch (OverlappingFileLockException ofe) {
                        // could be raised if current process owns the lock from calling lockFile
                }
                // A null lock means another process holds it. An overlapping lock held by this JVM
                // also leaves it null, so that case is reported as locked.
                if(lock==null) {
                    System.out.println("[FileUtil] Unable to get lock. Something else has it locked.");
                    isRunning = true;
                } else {
                    System.out.println("[FileUtil] Got lock. Now releasing...");
                    lock.release();
                }
            } finally {
                raf.close();
            }

            System.out.println("[FileUtil] Is file locked result is "+isRunning);

            return isRunning;
        } catch (Throwable t) {
            // The file exists but could not be checked, such as one that can't be opened for
            // writing, so it is reported as locked rather than free.
            return true;
        }
    }

    public static LockResult tryLockFile(final File fileToLock)  {
        LockResult lock = new LockResult();
        try {
            lock.lockFile = fileToLock;
            lock.openRAF = new RandomAccessFile(fileToLock, "rw");
            lock.lock = null;

            lock.openRAF.setLength(0);                         // truncate the lock file
            setReadable(fileToLock);

            System.out.println("[FileUtil] Trying to lock file ["+fileToLock.getAbsolutePath()+"]");
            lock.lock = lock.openRAF.getChannel().tryLock();
            // Turning a refused lock into an exception sends it through the one catch path, which
            // closes the file and returns null.
            if (lock.lock == null) {
                throw new IOException("Trying to get lock failed");
            }
            System.out.println("[FileUtil] Got file lock.");

            return lock;
        } catch (Throwable t) {
            if (lock.openRAF != null) {
                try {
                    lock.openRAF.close();
                } catch (IOException ioe) {

                }
            }
            System.out.println("[FileUtil] Unable to try to lock file ["+fileToLock.getAbsolutePath()+"] as: "+t.getMessage());

            return null;
        }
    }

    private static void setReadable(File fileToLock) {
        // Applied only on Linux. A failure is printed and locking goes on.
        if (OS.isLinux()) {
            try {
                PermissionsUtil.setReadableForAll(fileToLock.getAbsolutePath());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
