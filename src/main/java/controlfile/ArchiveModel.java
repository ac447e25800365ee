/*
 * Reads an archive lazily: the format is probed once, and the entry list is built into a tree of
 * ArchiveEntryFile nodes plus a map keyed by cleaned paths. Extraction turns the tree into an
 * ordered map of nodes to target files. Folders are made first; zip entries are then read one at a
 * time through a held zip4j or commons-compress handle, while 7z, tar and single-stream files are
 * read once in order. Work ends through stop() or a cancelled callback; running, stopped and
 * password are volatile so another thread sees them.
 */
package controlfile;

import com.manager.explorer.util.MimeUtils;
import com.manager.io.archive.sevenzip.format.FormatProbe;
import com.manager.io.model.ArchiveEntryFile;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An archive file opened for reading: its entries as a tree of ArchiveEntryFile (root "/"), and
 * the extraction of all or some of them. Zip files (apk and jar too) are read with zip4j, which
 * knows ZipCrypto and AES passwords, or with commons-compress when the 7z backend type is asked
 * for; 7z archives (with or without password), tar, and gzip / bzip2 / xz files (a tar inside or
 * one file) with commons-compress. Failures come as IOExceptions whose message holds "WRONG
 * PASSWORD", "NOT_SUPPORTED_ENC_ALG", "FILENAME_CONFLICT" or "path_create_error" when they are
 * one of those.
 */
public class ArchiveModel {
    /**
     * The charset name that leaves entry names to the format's own rules.
     */
    public static final String AUTO_CHARSET = "AUTO";
    /**
     * One 64 KiB buffer size serves the copy, drain and byte-count loops.
     */
    private static final int BUFFER = 64 * 1024;

    protected final String path;
    protected final String charset;
    protected final String backend;
    /**
     * Besides setPassword, extract and sevenZFile store here a password got from the callback, so
     * later reads use it.
     */
    protected volatile String password;

    /**
     * -1 means not probed yet; getFormat fills this and tar together from one FormatProbe.
     */
    private int format = -1;
    private boolean tar;
    private ArchiveEntryFile root;
    /**
     * Keyed by the path normalize gives, e.g. "/a/b". It is refilled only when a whole listing
     * finishes, so a stopped tar listing leaves the old map.
     */
    private final Map<String, ArchiveEntryFile> byPath = new HashMap<String, ArchiveEntryFile>();
    /**
     * Handles kept open for later reads of single entries; close releases them.
     */
    private net.lingala.zip4j.ZipFile zip4j;
    private ZipFile commonsZip;
    /**
     * running is set while a listing or extraction goes on; stopped is cleared at each start and
     * set by stop().
     */
    private volatile boolean running;
    private volatile boolean stopped;

    /**
     * backend is ArchiveConstants.SEVEN_ZIP_TYPE to read zip files with commons-compress, else
     * null.
     */
    public ArchiveModel(String path, String charset, String backend) {
        this.path = path;
        this.charset = charset;
        this.backend = backend;
    }

    public String getPath() {
        return path;
    }

    /**
     * The password for encrypted entries from now on.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Reads the list of entries.
     */
    public synchronized void load() throws IOException {
        // running is reset in finally, so a failed listing doesn't leave it set.
        running = true;
        try {
            // No callback here, so a 7z list behind a password throws PasswordRequiredException
            // instead of asking for one.
            loadEntries(null);
        } finally {
            running = false;
        }
    }

    public synchronized ArchiveEntryFile getRoot() {
        return root;
    }

    /**
     * The entry at the path inside the archive ("/" is the root); null when there is none. The
     * list is read first if it was not yet.
     */
    public synchronized ArchiveEntryFile getEntry(String entryPath) throws IOException {
        // A list not read yet, or dropped by release, is read here; this fails with the same
        // exceptions as load.
        if (root == null) {
            load();
        }
        // The path is cleaned the same way as the stored keys, so "a/b", "/a/b/" and "./a/b" find
        // the same entry.
        return byPath.get(normalize(entryPath));
    }

    /**
     * Whether the archive has encrypted entries, or a 7z archive hides its list behind a password.
     */
    public boolean isEncrypted() {
        try {
            int f = getFormat();
            // zip4j is used only when no backend type was asked for; with the 7z backend a zip
            // file falls through to the commons-compress branch below.
            if (f == FormatProbe.ZIP && backend == null) {
                net.lingala.zip4j.ZipFile z = openZip4j();
                try {
                    return z.isEncrypted();
                } finally {
                    z.close();
                }
            }
            if (f == FormatProbe.SEVEN_ZIP) {
                SevenZFile s;
                try {
                    // Opening without a password throws this when the 7z header itself is
                    // encrypted.
                    s = openSevenZ(null);
                } catch (PasswordRequiredException e) {
                    return true;
                }
                try {
                    SevenZArchiveEntry e;
                    // An entry counts as encrypted when one of its content methods is AES-256 with
                    // SHA-256.
                    while ((e = s.getNextEntry()) != null) {
                        if (isEncrypted(e)) {
                            return true;
                        }
                    }
                } finally {
                    s.close();
                }
            }
            if (f == FormatProbe.ZIP) {
                ZipFile z = openCommonsZip();
                try {
                    Enumeration<ZipArchiveEntry> en = z.getEntries();
                    while (en.hasMoreElements()) {
                        if (en.nextElement().getGeneralPurposeBit().usesEncryption()) {
                            return true;
                        }
                    }
                } finally {
                    z.close();
                }
            }
        } catch (IOException e) {
            // an archive that can't be read shows its error when it is loaded
        }
        // Also reached for tar and the single-stream formats, which have no encryption here, and
        // after any read error.
        return false;
    }

    /**
     * Whether the password opens the archive: an encrypted entry (the smallest of a zip, the first
     * of a 7z) is read through with it, so its check value or checksum proves it.
     */
    public boolean checkPassword(String password) {
        // A null password opens nothing, so no read is tried.
        if (password == null) {
            return false;
        }
        try {
            int f = getFormat();
            if (f == FormatProbe.ZIP && backend == null) {
                net.lingala.zip4j.ZipFile z = openZip4j();
                try {
                    z.setPassword(password.toCharArray());
                    // The smallest encrypted file is picked to keep the read short; e.g. with
                    // encrypted entries of 10 KB and 2 KB compressed, the 2 KB one is read.
                    FileHeader smallest = null;
                    for (FileHeader h : z.getFileHeaders()) {
                        if (h.isEncrypted() && !h.isDirectory()
                                && (smallest == null || h.getCompressedSize() < smallest.getCompressedSize())) {
                            smallest = h;
                        }
                    }
                    // With no encrypted file entry there is nothing to check, and the password is
                    // taken as good.
                    if (smallest != null) {
                        // A wrong password makes zip4j throw, either while reading or at the end
                        // when the check value or CRC fails; the catches below turn that into
                        // false.
                        drain(z.getInputStream(smallest));
                    }
                    return true;
                } finally {
                    z.close();
                }
            }
            if (f == FormatProbe.SEVEN_ZIP) {
                // A password that doesn't fit an encrypted header makes this open fail, which
                // gives false.
                SevenZFile s = openSevenZ(password);
                try {
                    // The first encrypted entry: in a solid block it is the one read soonest.
                    SevenZArchiveEntry e;
                    while ((e = s.getNextEntry()) != null) {
                        if (e.hasStream() && isEncrypted(e)) {
                            byte[] buf = new byte[BUFFER];
                            while (s.read(buf) > 0) {
                                // read through, so the checksum is checked at the end
                            }
                            break;
                        }
                    }
                    return true;
                } finally {
                    s.close();
                }
            }
            // The other formats take no password, so any non-null one passes.
            return true;
        } catch (IOException e) {
            // Both read errors and runtime failures from the libraries count as the password
            // failing.
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Extracts every entry into the callback's output folder.
     */
    public void extractAll(ExtractCallback callback) throws IOException {
        // A null selection means the whole tree.
        extract(null, callback);
    }

    /**
     * Extracts the entries at these paths inside the archive (folders with all they hold) into
     * the callback's output folder; each lands there by its path below its own folder.
     */
    public void extractEntries(List<String> entries, ExtractCallback callback) throws IOException {
        extract(entries, callback);
    }

    /**
     * Writes one entry to the target file (for opening it), with this password when it is
     * encrypted.
     */
    public void extractEntry(ArchiveEntryFile entry, File target, String password) throws IOException {
        // A null password keeps the one already set.
        if (password != null) {
            setPassword(password);
        }
        running = true;
        // Cleared so that an earlier stop() doesn't end this write at once.
        stopped = false;
        try {
            Map<ArchiveEntryFile, File> targets = new LinkedHashMap<ArchiveEntryFile, File>();
            targets.put(entry, target);
            // No callback means no progress, no overwrite question, and an existing target is
            // overwritten; the total is the entry's own length.
            writeEntries(targets, null, entry.length());
        } finally {
            running = false;
        }
    }

    /**
     * Stops a listing or extraction in progress after the block in work.
     */
    public void stop() {
        // The copy loop in writeEntry, the tar listing and the gzip-free byte count check this
        // flag; zip and 7z listings don't, so they run to their end.
        stopped = true;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Drops the list of entries; it is read again when next asked for.
     */
    public synchronized void release() {
        // Open zip handles stay open until close.
        root = null;
        byPath.clear();
    }

    public synchronized void close() throws IOException {
        IOException failure = null;
        // Both handles are closed even when the first fails; when both fail, the second failure is
        // the one thrown.
        if (zip4j != null) {
            try {
                zip4j.close();
            } catch (IOException e) {
                failure = e;
            }
            // Set to null in either case, so a later use opens a new handle.
            zip4j = null;
        }
        if (commonsZip != null) {
            try {
                commonsZip.close();
            } catch (IOException e) {
                failure = e;
            }
            commonsZip = null;
        }
        if (failure != null) {
            throw failure;
        }
    }

    // ---- listing ----

    private int getFormat() {
        // The result is cached, so a password set later doesn't change the probed format.
        if (format < 0) {
            FormatProbe probe = new FormatProbe(path, charset, password);
            format = probe.getFormat();
            tar = probe.isTar();
        }
        return format;
    }

    /**
     * Reads the list; a 7z list behind a password asks the callback for it when there is one.
     */
    private void loadEntries(ExtractCallback callback) throws IOException {
        File file = new File(path);
        // A missing file and an unreadable one are told apart by the exception.
        if (!file.isFile()) {
            throw new java.io.FileNotFoundException(path);
        }
        if (!file.canRead()) {
            throw new IOException("Permission denied: " + path);
        }
        // Cleared so that a stop from an earlier run doesn't end this listing.
        stopped = false;
        // The new tree is built in locals and published only at the end, so a failed or stopped
        // listing leaves the old root and map in place.
        ArchiveEntryFile top = new ArchiveEntryFile(null, "/", true);
        Map<String, ArchiveEntryFile> paths = new HashMap<String, ArchiveEntryFile>();
        paths.put("/", top);
        int f = getFormat();
        if (f == FormatProbe.ZIP) {
            if (backend == null) {
                if (zip4j == null) {
                    zip4j = openZip4j();
                }
                // A file zip4j can't parse as a zip is refused before any header is used.
                if (!zip4j.isValidZipFile()) {
                    throw new IOException("Not a valid zip file");
                }
                for (FileHeader h : zip4j.getFileHeaders()) {
                    add(top, paths, h.getFileName(), h.isDirectory(), h.getUncompressedSize(),
                            h.getLastModifiedTimeEpoch(), h.isEncrypted(), h);
                }
            } else {
                if (commonsZip == null) {
                    commonsZip = openCommonsZip();
                }
                Enumeration<ZipArchiveEntry> en = commonsZip.getEntries();
                while (en.hasMoreElements()) {
                    ZipArchiveEntry e = en.nextElement();
                    add(top, paths, e.getName(), e.isDirectory(), e.getSize(), e.getTime(),
                            e.getGeneralPurposeBit().usesEncryption(), e);
                }
            }
        } else if (f == FormatProbe.SEVEN_ZIP) {
            // With a callback, a password-protected 7z header leads to a password prompt; null
            // means none was given.
            SevenZFile s = sevenZFile(callback);
            if (s == null) {
                // root stays null, which extract reads as the task ending quietly.
                return;
            }
            try {
                // Read in order, so each entry's methods (AES among them) are known.
                SevenZArchiveEntry e;
                while ((e = s.getNextEntry()) != null) {
                    // An entry without a stored date gets time 0, which writeEntry then leaves off
                    // the extracted file.
                    long time = e.getHasLastModifiedDate() ? e.getLastModifiedDate().getTime() : 0;
                    add(top, paths, e.getName(), e.isDirectory(), e.getSize(), time, isEncrypted(e), e);
                }
            } finally {
                s.close();
            }
        } else if (tar) {
            ArchiveInputStream<? extends ArchiveEntry> in = openTar();
            try {
                ArchiveEntry e;
                // Only this tar loop checks stopped for each entry.
                while ((e = in.getNextEntry()) != null && !stopped) {
                    // Links, devices and other special tar entries are skipped; entries that are
                    // not tar entries pass.
                    if (e.isDirectory() || isRegular(e)) {
                        // The entry's name is kept instead of the entry itself, since tar entries
                        // are found again by cleaned name when extracting.
                        add(top, paths, e.getName(), e.isDirectory(), e.getSize(),
                                e.getLastModifiedDate().getTime(), false, e.getName());
                    }
                }
            } finally {
                in.close();
            }
            // A stopped tar listing returns before publishing, so the half-built tree is dropped.
            if (stopped) {
                return;
            }
        } else if (f == FormatProbe.GZIP || f == FormatProbe.BZIP2 || f == FormatProbe.XZ) {
            // A single-stream file becomes one entry named after the file minus its compression
            // suffix, e.g. "notes.txt.gz" gives "/notes.txt".
            add(top, paths, streamEntryName(file.getName()), false, streamSize(f), file.lastModified(), false, null);
        } else {
            throw new IOException("Unsupported archive format");
        }
        // The map is refilled in place because the field is final.
        root = top;
        byPath.clear();
        byPath.putAll(paths);
    }

    /**
     * Puts an entry into the tree under its cleaned path; folders it lies in are made as needed.
     */
    private static void add(ArchiveEntryFile top, Map<String, ArchiveEntryFile> paths, String name, boolean directory,
                            long size, long time, boolean encrypted, Object entry) {
        String clean = normalize(name);
        // A name that cleans to nothing, such as "./" or "..", adds no entry.
        if ("/".equals(clean)) {
            return;
        }
        // e.g. "/a/b/c.txt" splits into a, b and c.txt; a and b are made folders, and c.txt is a
        // folder only if the entry is one.
        String[] parts = clean.substring(1).split("/");
        ArchiveEntryFile node = top;
        for (int i = 0; i < parts.length; i++) {
            boolean last = i == parts.length - 1;
            // Every part but the last is a folder; the last one is a folder only when the entry
            // says so.
            node = node.child(parts[i], !last || directory);
            // Each level is recorded, so folders that appear only inside file paths can also be
            // looked up and extracted.
            paths.put(node.getPath(), node);
        }
        // A negative size, which stands for unknown, is stored as 0 so that totals never go down.
        node.setInfo(size < 0 ? 0 : size, time, encrypted, entry);
    }

    /**
     * "/a/b" for "a/b", "./a//b/", "a\b" and "../a/b": no empty, "." or ".." parts, so no entry
     * lands outside the folder it is extracted to.
     */
    private static String normalize(String name) {
        StringBuilder sb = new StringBuilder();
        // Backslashes become slashes first, so names written with either separator split the same
        // way.
        for (String part : name.replace('\\', '/').split("/")) {
            // e.g. "../a//./b" keeps only a and b and gives "/a/b".
            if (part.length() == 0 || ".".equals(part) || "..".equals(part)) {
                continue;
            }
            sb.append('/').append(part);
        }
        // An empty or all-skipped name gives the root.
        return sb.length() == 0 ? "/" : sb.toString();
    }

    private static boolean isRegular(ArchiveEntry e) {
        // Entries that are not tar entries count as regular; tar entries only when they are plain
        // files.
        return !(e instanceof TarArchiveEntry) || ((TarArchiveEntry) e).isFile();
    }

    private static boolean isEncrypted(SevenZArchiveEntry e) {
        Iterable<? extends SevenZMethodConfiguration> methods = e.getContentMethods();
        if (methods != null) {
            for (SevenZMethodConfiguration m : methods) {
                // Only AES-256 with SHA-256 counts; the other methods are compression or filters.
                if (m.getMethod() == SevenZMethod.AES256SHA256) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * "a.txt" for "a.txt.gz", "a.tgz" gives "a.tar".
     */
    private static String streamEntryName(String fileName) {
        // Suffixes are tested on the lower-case copy but cut from the original name, so its case
        // is kept.
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".tgz") || lower.endsWith(".tbz") || lower.endsWith(".txz")) {
            // e.g. "Data.TGZ" becomes "Data.tar".
            return fileName.substring(0, fileName.length() - 4) + ".tar";
        }
        if (lower.endsWith(".tbz2")) {
            return fileName.substring(0, fileName.length() - 5) + ".tar";
        }
        int dot = fileName.lastIndexOf('.');
        // A dot at index 0, or no dot at all, keeps the name whole, e.g. ".gz" stays ".gz".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * The unpacked size of a one-file stream: gzip keeps it in its last four bytes, the others are
     * unpacked to count it.
     */
    private long streamSize(int f) throws IOException {
        if (f == FormatProbe.GZIP) {
            RandomAccessFile raf = new RandomAccessFile(path, "r");
            try {
                // A file shorter than four bytes gives size 0.
                if (raf.length() >= 4) {
                    raf.seek(raf.length() - 4);
                    long b0 = raf.read(), b1 = raf.read(), b2 = raf.read(), b3 = raf.read();
                    // The gzip trailer ends with the input size, little-endian; e.g. the bytes
                    // 0x10 0x27 0x00 0x00 give 16 + 9984 = 10000.
                    return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
                }
                return 0;
            } finally {
                raf.close();
            }
        }
        // bzip2 and xz are unpacked in full only to count the bytes; a stop ends the count early
        // with the partial number.
        InputStream in = FormatProbe.openDecompressed(path, f);
        try {
            long n = 0;
            byte[] buf = new byte[BUFFER];
            int r;
            while ((r = in.read(buf)) > 0 && !stopped) {
                n += r;
            }
            return n;
        } finally {
            in.close();
        }
    }

    private net.lingala.zip4j.ZipFile openZip4j() throws IOException {
        net.lingala.zip4j.ZipFile z = new net.lingala.zip4j.ZipFile(new File(path));
        // A named charset sets the encoding of entry names; null or "AUTO" leaves zip4j's own
        // default.
        Charset cs = namesCharset();
        if (cs != null) {
            z.setCharset(cs);
        }
        return z;
    }

    private ZipFile openCommonsZip() throws IOException {
        Charset cs = namesCharset();
        // commons-compress is given UTF-8 when no charset is named.
        return ZipFile.builder().setFile(new File(path)).setCharset(cs != null ? cs : Charset.forName("UTF-8")).get();
    }

    private ArchiveInputStream<? extends ArchiveEntry> openTar() throws IOException {
        InputStream in = FormatProbe.openDecompressed(path, getFormat());
        Charset cs = namesCharset();
        // Without a named charset, the tar stream uses its own default encoding for names.
        return cs != null ? new TarArchiveInputStream(in, cs.name()) : new TarArchiveInputStream(in);
    }

    private SevenZFile openSevenZ(String password) throws IOException {
        SevenZFile.Builder b = SevenZFile.builder().setFile(new File(path));
        if (password != null) {
            b.setPassword(password.toCharArray());
        }
        return b.get();
    }

    /**
     * The 7z file opened with the current password. A list behind a password asks the callback
     * for it; null when none was given and the callback was cancelled.
     */
    private SevenZFile sevenZFile(ExtractCallback callback) throws IOException {
        // Kept in a local, so the catches below know whether a password was tried.
        String pw = password;
        try {
            return openSevenZ(pw);
        } catch (PasswordRequiredException e) {
            if (callback == null) {
                // Without a callback the exception goes up unchanged.
                throw e;
            }
            pw = callback.requestPassword();
            if (pw == null || callback.isCancelled()) {
                return null;
            }
            // The password given is kept for later reads and the open is tried again with it; a
            // wrong one then fails through the catches below as WRONG PASSWORD.
            password = pw;
            return sevenZFile(callback);
        } catch (IOException e) {
            // Any open failure after a password was used is reported as a wrong password.
            throw pw != null ? wrongPassword() : e;
        } catch (RuntimeException e) {
            if (pw != null) {
                throw wrongPassword();
            }
            throw e;
        }
    }

    private Charset namesCharset() {
        // null or "AUTO" in any case means no charset is forced.
        if (charset == null || AUTO_CHARSET.equalsIgnoreCase(charset)) {
            return null;
        }
        return Charset.forName(charset);
    }

    // ---- extraction ----

    private void extract(List<String> selection, ExtractCallback callback) throws IOException {
        running = true;
        try {
            // Cleared before listing, so an earlier stop() doesn't end this run.
            stopped = false;
            if (root == null) {
                loadEntries(callback);
                // root is still null only when the 7z password prompt gave nothing; the task then
                // ends quietly.
                if (root == null) {
                    return;
                }
            }
            // extract needs a callback here: its output path is the root of every target.
            File out = new File(callback.getOutputPath());
            Map<ArchiveEntryFile, File> targets = new LinkedHashMap<ArchiveEntryFile, File>();
            if (selection == null || selection.isEmpty()) {
                for (ArchiveEntryFile node : root.listAll()) {
                    if (node != root) {
                        // For the whole archive each entry keeps its full path below out, e.g.
                        // "/a/b.txt" goes to out/a/b.txt.
                        targets.put(node, new File(out, node.getPath().substring(1)));
                    }
                }
            } else {
                for (String p : selection) {
                    ArchiveEntryFile picked = byPath.get(normalize(p));
                    if (picked == null) {
                        throw new IOException("No such entry: " + p);
                    }
                    String base = picked.getParentFile() == null ? "/" : picked.getParentFile().getPath();
                    // Picked entries lose their parent's path; e.g. picking "/a/b" gives base "/a"
                    // and cut 3, so "/a/b/c.txt".substring(3) puts it at out/b/c.txt.
                    int cut = "/".equals(base) ? 1 : base.length() + 1;
                    for (ArchiveEntryFile node : picked.listAll()) {
                        // Picking "/" lists the root too, which is skipped because it has no
                        // target of its own.
                        if (node != root) {
                            // A node picked twice, e.g. by "/a" and by "/a/b", keeps its first
                            // place in the order but takes the target of the later pick.
                            targets.put(node, new File(out, node.getPath().substring(cut)));
                        }
                    }
                }
            }
            int files = 0;
            long total = 0;
            boolean encrypted = false;
            // Only files add to the count, the total and the encryption check; folders add
            // nothing.
            for (ArchiveEntryFile node : targets.keySet()) {
                if (!node.isDirectory()) {
                    files++;
                    total += node.length();
                    encrypted |= node.isEncrypted();
                }
            }
            // The password is asked for once, and only when some picked file is encrypted and no
            // password is set yet.
            if (encrypted && password == null) {
                String pw = callback.requestPassword();
                if (pw == null) {
                    // A cancelled prompt ends the task quietly; an empty answer without cancelling
                    // fails as a wrong password.
                    if (callback.isCancelled()) {
                        return;
                    }
                    throw wrongPassword();
                }
                password = pw;
            }
            // The output folder is made before onStart, so a path conflict fails before any
            // progress is reported.
            makeDirs(out);
            callback.onStart(files, total);
            // total, the sum of the unpacked sizes, is the measure for byte progress.
            writeEntries(targets, callback, total);
        } finally {
            running = false;
        }
    }

    /**
     * Writes the entries to their files: folders first, then the files, each file in the way
     * asked about. Zip entries are read where they are; 7z and tar archives are read through once,
     * in their own order.
     */
    private void writeEntries(Map<ArchiveEntryFile, File> targets, ExtractCallback callback, long total) throws IOException {
        // A one-slot array, so writeEntry can add to the running byte count across calls.
        long[] done = new long[1];
        // Files by cleaned path in target order; the 7z and tar passes remove each one as it is
        // matched and stop once the map is empty.
        Map<String, File> byName = new LinkedHashMap<String, File>();
        Map<String, ArchiveEntryFile> nodes = new HashMap<String, ArchiveEntryFile>();
        for (Map.Entry<ArchiveEntryFile, File> t : targets.entrySet()) {
            ArchiveEntryFile node = t.getKey();
            if (node.isDirectory()) {
                // Folders go first, in target order, whatever the format.
                if (isStopped(callback) || !writeEntry(node, t.getValue(), null, callback, done, total)) {
                    return;
                }
            } else {
                byName.put(node.getPath(), t.getValue());
                nodes.put(node.getPath(), node);
            }
        }
        // When only folders were picked there is nothing to read from the archive.
        if (byName.isEmpty()) {
            return;
        }
        int f = getFormat();
        if (f == FormatProbe.ZIP) {
            for (Map.Entry<String, File> t : byName.entrySet()) {
                // Zip entries are opened one by one in target order.
                if (isStopped(callback) || !writeEntry(nodes.get(t.getKey()), t.getValue(), null, callback, done, total)) {
                    return;
                }
            }
        } else if (f == FormatProbe.SEVEN_ZIP) {
            final SevenZFile s;
            try {
                // A failure to open after a password was set counts as a wrong password.
                s = openSevenZ(password);
            } catch (IOException e) {
                throw password != null ? wrongPassword() : e;
            }
            try {
                // A view on the SevenZFile's current entry data; writeEntry reads it to the
                // entry's end and, since it is passed in as source, doesn't close it.
                InputStream current = new InputStream() {
                    @Override
                    public int read() throws IOException {
                        return s.read();
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        return s.read(b, off, len);
                    }
                };
                SevenZArchiveEntry e;
                // Entries come in archive order, so solid blocks are read once; the loop ends
                // early once every file is written.
                while ((e = s.getNextEntry()) != null && !byName.isEmpty()) {
                    String key = normalize(e.getName());
                    // Removed as it is matched, so a name that appears twice in the archive is
                    // written only the first time.
                    File target = byName.remove(key);
                    // Entries that were not picked, and folder entries, are skipped.
                    if (target != null && !e.isDirectory()) {
                        if (isStopped(callback) || !writeEntry(nodes.get(key), target, current, callback, done, total)) {
                            return;
                        }
                    }
                }
            } finally {
                s.close();
            }
        } else if (tar) {
            ArchiveInputStream<? extends ArchiveEntry> in = openTar();
            try {
                ArchiveEntry e;
                while ((e = in.getNextEntry()) != null && !byName.isEmpty()) {
                    String key = normalize(e.getName());
                    File target = byName.remove(key);
                    if (target != null && !e.isDirectory()) {
                        // The tar stream itself is passed in and stays open for the next entry.
                        if (isStopped(callback) || !writeEntry(nodes.get(key), target, in, callback, done, total)) {
                            return;
                        }
                    }
                }
            } finally {
                in.close();
            }
        } else {
            // A single-stream archive has one file entry, so the first key is that entry.
            String key = byName.keySet().iterator().next();
            InputStream in = FormatProbe.openDecompressed(path, f);
            try {
                // The result is not checked, since nothing follows this write.
                writeEntry(nodes.get(key), byName.get(key), in, callback, done, total);
            } finally {
                in.close();
            }
        }
    }

    /**
     * Writes one entry; false when the extraction is to stop. source is the stream at the entry's
     * data, or null to open the (zip) entry itself.
     */
    private boolean writeEntry(ArchiveEntryFile node, File target, InputStream source, ExtractCallback callback,
                               long[] done, long total) throws IOException {
        if (callback != null) {
            // Progress is reported before any check, so a skipped or failing entry is still shown.
            callback.onEntryProgress(target.getPath(), node.length(),
                    node.isDirectory() ? MimeUtils.TYPE_FOLDER : MimeUtils.getFileType(node.getName()));
        }
        if (node.isDirectory()) {
            makeDirs(target);
            return true;
        }
        File parent = target.getParentFile();
        if (parent != null) {
            makeDirs(parent);
        }
        // A folder where the file should go is a name conflict, never something to overwrite.
        if (target.isDirectory()) {
            throw new IOException("FILENAME_CONFLICT: " + target.getPath());
        }
        if (target.exists() && callback != null && !callback.confirmOverwrite(target.getPath())) {
            // A declined overwrite still counts the entry's bytes, so progress reaches the total;
            // the run goes on unless the callback was cancelled.
            done[0] += node.length();
            return !callback.isCancelled();
        }
        InputStream in = source;
        OutputStream out = null;
        boolean complete = false;
        // reading marks a failure on the archive side rather than in writing the output, so only
        // read failures of encrypted entries become WRONG PASSWORD.
        boolean reading = true;
        try {
            if (in == null) {
                in = openEntry(node);
            }
            reading = false;
            out = new FileOutputStream(target);
            byte[] buf = new byte[BUFFER];
            while (true) {
                reading = true;
                int r = in.read(buf);
                reading = false;
                if (r < 0) {
                    break;
                }
                // Checked after each read, so a stop drops the block just read and the finally
                // deletes the partial file.
                if (isStopped(callback)) {
                    return false;
                }
                out.write(buf, 0, r);
                done[0] += r;
                if (callback != null) {
                    callback.onBytes(done[0], total);
                }
            }
            complete = true;
        } catch (ZipException e) {
            if (e.getType() == ZipException.Type.WRONG_PASSWORD
                    || (node.isEncrypted() && e.getType() == ZipException.Type.CHECKSUM_MISMATCH)) {
                throw wrongPassword();
            }
            if (e.getType() == ZipException.Type.UNSUPPORTED_ENCRYPTION) {
                // Encryption the reader can't handle is reported with the NOT_SUPPORTED_ENC_ALG
                // token and the entry's name.
                throw new IOException("NOT_SUPPORTED_ENC_ALG: " + node.getName());
            }
            throw e;
        } catch (IOException e) {
            throw reading && node.isEncrypted() ? wrongPassword() : e;
        } catch (RuntimeException e) {
            if (reading && node.isEncrypted()) {
                throw wrongPassword();
            }
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
            // A stream passed in belongs to the caller's pass over the archive and is left open;
            // only a stream opened here is closed.
            if (source == null && in != null) {
                in.close();
            }
            if (!complete) {
                // Any unfinished file, whether stopped or failed, is removed, so no partial output
                // is left behind.
                target.delete();
            }
        }
        // A time of 0 or less means unknown and leaves the file's own time.
        if (node.lastModified() > 0) {
            target.setLastModified(node.lastModified());
        }
        return true;
    }

    /**
     * A zip entry's data, decrypted with the current password.
     */
    private InputStream openEntry(ArchiveEntryFile node) throws IOException {
        Object entry = node.getEntry();
        if (entry instanceof FileHeader) {
            // The shared zip4j handle is opened lazily under the lock, and the current password is
            // set on it before each entry is opened.
            synchronized (this) {
                if (zip4j == null) {
                    zip4j = openZip4j();
                }
                if (password != null) {
                    zip4j.setPassword(password.toCharArray());
                }
                return zip4j.getInputStream((FileHeader) entry);
            }
        }
        ZipArchiveEntry e = (ZipArchiveEntry) entry;
        synchronized (this) {
            if (commonsZip == null) {
                commonsZip = openCommonsZip();
            }
        }
        // Entries whose encryption or compression commons-compress can't read fail here, before
        // any stream is opened.
        if (!commonsZip.canReadEntryData(e)) {
            if (e.getGeneralPurposeBit().usesEncryption()) {
                // Thrown as a zip4j exception of the unsupported-encryption type, so writeEntry
                // turns it into NOT_SUPPORTED_ENC_ALG the same way it does for zip4j.
                throw new ZipException("Unsupported encryption: " + e.getName(), ZipException.Type.UNSUPPORTED_ENCRYPTION);
            }
            throw new IOException("Unsupported encryption or compression: " + e.getName());
        }
        return commonsZip.getInputStream(e);
    }

    private boolean isStopped(ExtractCallback callback) {
        // A stop from stop() and a cancelled callback both end the run.
        return stopped || (callback != null && callback.isCancelled());
    }

    private static void makeDirs(File dir) throws IOException {
        if (dir.isDirectory()) {
            return;
        }
        // Walks up to the nearest existing ancestor; a file there blocks the folders, e.g. making
        // out/a/b when out/a is a file fails as FILENAME_CONFLICT.
        File existing = dir;
        while (existing != null && !existing.exists()) {
            existing = existing.getParentFile();
        }
        if (existing != null && !existing.isDirectory()) {
            throw new IOException("FILENAME_CONFLICT: " + existing.getPath());
        }
        // A false from mkdirs is accepted when the folder exists after all.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("path_create_error " + dir.getPath());
        }
    }

    private static IOException wrongPassword() {
        // A new exception on each call; callers match on its message.
        return new IOException("WRONG PASSWORD");
    }

    private static void drain(InputStream in) throws IOException {
        try {
            byte[] buf = new byte[BUFFER];
            // The bytes read are thrown away; only the library's check at the end of the entry
            // matters.
            while (in.read(buf) > 0) {
                // read through, so the checksum is checked at the end
            }
        } finally {
            in.close();
        }
    }
}
