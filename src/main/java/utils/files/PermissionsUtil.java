package utils.files;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

public class PermissionsUtil {

    /**
     * Adds read permission for owner, group and others, leaving the other permission bits as they are.
     */
    public static void setReadableForAll(String path) throws IOException {
        Path file = Paths.get(path);
        Set<PosixFilePermission> perms = Files.getPosixFilePermissions(file);
        perms.add(PosixFilePermission.OWNER_READ);
        perms.add(PosixFilePermission.GROUP_READ);
        perms.add(PosixFilePermission.OTHERS_READ);
        Files.setPosixFilePermissions(file, perms);
    }
}
