/*
 * Exercises FileLockUtil's exclusive and shared file locks inside a fresh JUnit temporary
 * directory. The tests check that locking empties a file unless a shared lock is asked to keep it,
 * that a second attempt gets null while the first lock is held, and that releasing frees the file
 * again. A helper process holds a lock so the cross-process case can be observed. A Linux-only
 * test checks the lock file's permissions after locking.
 */
package utils.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.files.FileLockUtil.LockResult;
import utils.ostools.OS;

class FileLockUtilTest {

    /**
     * JUnit injects a new temporary directory, so lock files from one test never reach another.
     */
    @TempDir
    File dir;

    /** Holds an exclusive lock on args[0] in a process of its own until its input closes. */
    public static class Holder {
        /**
         * Runs in a JVM of its own because file locks belong to the whole process, so this lock is
         * what another process sees.
         */
        public static void main(String[] args) throws IOException {
            FileLockUtil.lockFile(new File(args[0]));
            // Blocks until a byte arrives or standard input closes, keeping the process, and with
            // it the lock, alive.
            System.in.read();
        }
    }

    @Test
    void mainReportsItsSharedLockAsLocked() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once; the finally block restores the
        // real stream even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            FileLockUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Log lines tagged [FileUtil] are dropped so that only the printed results are compared,
        // and exactly two lines, both true, are expected.
        List<String> results = printed.toString().lines()
                .filter(line -> !line.startsWith("[FileUtil]")).collect(Collectors.toList());
        assertEquals(List.of("true", "true"), results);
    }

    @Test
    void lockFileEmptiesTheFileAndRefusesAnotherLockerUntilReleased() throws Exception {
        File file = new File(dir, "a.lock");
        Files.write(file.toPath(), "old".getBytes());
        LockResult res = FileLockUtil.lockFile(file);
        assertFalse(res.lock.isShared());
        // Zero length shows that locking cut away the three bytes written above.
        assertEquals(0, file.length());
        assertTrue(FileLockUtil.isFileCurrentlyLocked(file));
        // Within the same JVM, a second attempt is expected to return null rather than throw.
        assertNull(FileLockUtil.lockFile(file));
        assertNull(FileLockUtil.tryLockFile(file));

        FileLockUtil.releaseLock(res);
        // Passing null must do nothing and must not throw.
        FileLockUtil.releaseLock(null);
        // Releasing is expected to close the channel, not only the lock.
        assertFalse(res.openRAF.getChannel().isOpen());
        LockResult next = FileLockUtil.lockFile(file);
        assertNotNull(next);
        FileLockUtil.releaseLock(next);
    }

    @Test
    void sharedLockFileEmptiesTheFileOnlyWhenAsked() throws Exception {
        File file = new File(dir, "s.lock");
        Files.write(file.toPath(), "keep".getBytes());
        LockResult kept = FileLockUtil.sharedLockFile(file, false);
        assertTrue(kept.lock.isShared());
        // The four bytes of keep are still there because false was passed.
        assertEquals(4, file.length());
        FileLockUtil.releaseLock(kept);

        LockResult cleared = FileLockUtil.sharedLockFile(file, true);
        assertEquals(0, file.length());
        FileLockUtil.releaseLock(cleared);
    }

    @Test
    void isFileCurrentlyLockedIsFalseOnlyForAMissingOrFreeFileAndReleasesItsProbe() throws Exception {
        File file = new File(dir, "free.lock");
        assertFalse(FileLockUtil.isFileCurrentlyLocked(file));
        assertTrue(FileLockUtil.isFileCurrentlyLocked(dir)); // exists, but can't be opened for writing
        assertTrue(file.createNewFile());
        assertFalse(FileLockUtil.isFileCurrentlyLocked(file));
        // The probe above must not leave a lock behind, or this tryLockFile would return null.
        LockResult res = FileLockUtil.tryLockFile(file);
        assertNotNull(res);
        FileLockUtil.releaseLock(res);
    }

    @Test
    void aLockHeldByAnotherProcessIsSeenAndRefused() throws Exception {
        File file = new File(dir, "other.lock");
        // Uses the same java binary and classpath so the child can load Holder; its stderr appears
        // in the test output while its stdout is piped back here.
        Process holder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Holder.class.getName(), file.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try {
            BufferedReader printed = new BufferedReader(new InputStreamReader(holder.getInputStream()));
            // Reading blocks until the holder prints this line, so the checks below run only once
            // the other process holds the lock.
            assertTrue(printed.lines().anyMatch("[FileUtil] Got file lock."::equals));
            assertTrue(FileLockUtil.isFileCurrentlyLocked(file));
            assertNull(FileLockUtil.tryLockFile(file));
        } finally {
            // Closing the child's stdin ends its read, so it exits and the system drops its lock
            // before the final check.
            holder.getOutputStream().close();
            holder.waitFor();
        }
        assertFalse(FileLockUtil.isFileCurrentlyLocked(file));
    }

    @Test
    void lockingLeavesAPrivateLockFileReadableForAll() throws Exception {
        // POSIX permissions are only checked on Linux; on other systems the test is skipped.
        assumeTrue(OS.isLinux());
        Path file = Files.createFile(dir.toPath().resolve("p.lock"),
                PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
        FileLockUtil.releaseLock(FileLockUtil.lockFile(file.toFile()));
        // Created as rw-------, the file is expected to gain read for group and others and nothing
        // else, giving rw-r--r--.
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
    }
}
