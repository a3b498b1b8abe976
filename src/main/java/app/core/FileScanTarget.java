package app.core;

import java.io.File;

/**
 * A scan target that is a plain file, or the anti-virus test file.
 */
public final class FileScanTarget extends CachedFile {
    private final int kind;

    public FileScanTarget(File file, int kind) {
        super(file);
        this.kind = kind;
    }

    @Override
    public int getType() {
        return kind;
    }
}
