package com.manager.fs.util;

import com.manager.fs.FileItem;

import controlfile.DownloadTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a local file with a password into "name.eslock" next to it (a random name when the file
 * name is to be hidden) and removes the original.
 * <p>
 * The encrypted file starts with a header in the clear: "ESLOCK", a version byte, a flags byte
 * (FLAG_NAME_HIDDEN), the PBKDF2 iteration count, the salt, the AES IV and a check value. The key
 * and the check value both come from the password by PBKDF2 (HMAC-SHA256) over the salt, so a
 * wrong password is told by the check value before anything is written. After the header comes
 * AES-256/CBC over the original file name (its UTF-8 length as two bytes, then the bytes) and the
 * file's bytes.
 */
public class FileEncryptor {
    public static final String SUFFIX = ".eslock";
    static final String WRONG_PASSWORD = "Password is incorrect";
    static final int FLAG_NAME_HIDDEN = 1;

    private static final byte[] MAGIC = "ESLOCK".getBytes(Charset.forName("US-ASCII"));
    private static final int VERSION = 1;
    private static final int ITERATIONS = 20000;
    private static final int SALT_SIZE = 16;
    private static final int IV_SIZE = 16;
    private static final int KEY_SIZE = 32;
    private static final int CHECK_SIZE = 32;
    private static final int BUFFER_SIZE = 64 * 1024;
    static final Charset UTF8 = Charset.forName("UTF-8");

    private final FileItem source;
    private final String password;
    private final boolean encryptFileName;
    private String outputPath;

    public FileEncryptor(FileItem source, String password, boolean encryptFileName) {
        this.source = source;
        this.password = password;
        this.encryptFileName = encryptFileName;
    }

    /**
     * Writes the encrypted file and removes the original. False when the running task was
     * cancelled (nothing is left behind); an EncryptException tells any failure.
     */
    public boolean encrypt() throws EncryptException {
        File in = new File(source.getPath());
        if (!in.isFile()) {
            throw new EncryptException("Not a local file: " + source.getPath());
        }
        File folder = in.getParentFile();
        String name = encryptFileName ? hiddenName() : in.getName() + SUFFIX;
        File out = new File(folder, name);
        if (out.exists()) {
            throw new EncryptException("File exists: " + out.getPath());
        }
        File temp = new File(folder, "." + name + ".tmp");
        boolean done = false;
        try {
            Header header = Header.create(password, encryptFileName ? FLAG_NAME_HIDDEN : 0);
            InputStream input = new BufferedInputStream(new FileInputStream(in));
            try {
                DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
                try {
                    header.write(output);
                    DataOutputStream body = new DataOutputStream(new CipherOutputStream(output,
                            header.cipher(Cipher.ENCRYPT_MODE)));
                    byte[] nameBytes = in.getName().getBytes(UTF8);
                    body.writeShort(nameBytes.length);
                    body.write(nameBytes);
                    done = copy(input, body, in.length(), in.getName());
                    body.close();
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
            if (!done) {
                return false;
            }
            if (!temp.renameTo(out)) {
                throw new EncryptException("Cannot write " + out.getPath());
            }
            out.setLastModified(in.lastModified());
            if (!in.delete()) {
                // the original stays as it was: take the encrypted copy back
                out.delete();
                throw new EncryptException("Cannot remove " + in.getPath());
            }
            outputPath = out.getPath();
            return true;
        } catch (IOException e) {
            throw new EncryptException(e.getMessage(), e);
        } catch (GeneralSecurityException e) {
            throw new EncryptException(e.getMessage(), e);
        } finally {
            temp.delete();
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * A name that tells nothing of the file: 16 random bytes in hex, with the suffix.
     */
    private static String hiddenName() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.append(SUFFIX).toString();
    }

    /**
     * Copies in to out, telling the running task the bytes done of total (message 9) as it goes
     * and the bytes and name once done (message 2). False when the task was cancelled.
     */
    static boolean copy(InputStream in, OutputStream out, long total, String name) throws IOException {
        DownloadTask task = DownloadTask.getCurrent();
        byte[] buffer = new byte[BUFFER_SIZE];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) > 0) {
            if (task != null && task.isCancelled()) {
                return false;
            }
            out.write(buffer, 0, n);
            done += n;
            if (task != null) {
                task.sendMessage(9, done, total);
            }
        }
        if (task != null) {
            task.sendMessage(2, done, name);
        }
        return true;
    }

    /**
     * The part of an encrypted file before the encrypted bytes, and the key made from the
     * password.
     */
    static class Header {
        int flags;
        int iterations;
        byte[] salt;
        byte[] iv;
        byte[] check;
        SecretKeySpec key;

        /**
         * A new header for encrypting with the password: fresh salt and IV.
         */
        static Header create(String password, int flags) throws GeneralSecurityException {
            SecureRandom random = new SecureRandom();
            Header h = new Header();
            h.flags = flags;
            h.iterations = ITERATIONS;
            h.salt = new byte[SALT_SIZE];
            random.nextBytes(h.salt);
            h.iv = new byte[IV_SIZE];
            random.nextBytes(h.iv);
            byte[] derived = derive(password, h.salt, h.iterations);
            h.setKey(derived);
            h.check = Arrays.copyOfRange(derived, KEY_SIZE, KEY_SIZE + CHECK_SIZE);
            return h;
        }

        /**
         * Reads the header and makes the key from the password. An EncryptException tells a file
         * that is not one of the app's encrypted files, or a wrong password.
         */
        static Header read(DataInputStream in, String password) throws IOException, EncryptException {
            byte[] magic = new byte[MAGIC.length];
            in.readFully(magic);
            if (!Arrays.equals(magic, MAGIC)) {
                throw new EncryptException("Not an encrypted file");
            }
            int version = in.readUnsignedByte();
            if (version != VERSION) {
                throw new EncryptException("Unsupported version " + version);
            }
            Header h = new Header();
            h.flags = in.readUnsignedByte();
            h.iterations = in.readInt();
            if (h.iterations <= 0) {
                throw new EncryptException("Not an encrypted file");
            }
            h.salt = new byte[SALT_SIZE];
            in.readFully(h.salt);
            h.iv = new byte[IV_SIZE];
            in.readFully(h.iv);
            h.check = new byte[CHECK_SIZE];
            in.readFully(h.check);
            byte[] derived;
            try {
                derived = derive(password, h.salt, h.iterations);
            } catch (GeneralSecurityException e) {
                throw new EncryptException(e.getMessage(), e);
            }
            if (!MessageDigest.isEqual(h.check, Arrays.copyOfRange(derived, KEY_SIZE, KEY_SIZE + CHECK_SIZE))) {
                throw new EncryptException(WRONG_PASSWORD);
            }
            h.setKey(derived);
            return h;
        }

        void write(DataOutputStream out) throws IOException {
            out.write(MAGIC);
            out.writeByte(VERSION);
            out.writeByte(flags);
            out.writeInt(iterations);
            out.write(salt);
            out.write(iv);
            out.write(check);
        }

        Cipher cipher(int mode) throws GeneralSecurityException {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, key, new IvParameterSpec(iv));
            return cipher;
        }

        private void setKey(byte[] derived) {
            key = new SecretKeySpec(Arrays.copyOfRange(derived, 0, KEY_SIZE), "AES");
        }

        private static byte[] derive(String password, byte[] salt, int iterations) throws GeneralSecurityException {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, (KEY_SIZE + CHECK_SIZE) * 8);
            try {
                return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            } finally {
                spec.clearPassword();
            }
        }
    }
}
