package com.manager.fs.util;

import com.manager.fs.FileItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * Decrypts a file written by FileEncryptor back to its own name in the same folder, then removes
 * the encrypted file unless the option keeps it. A wrong password is refused before anything is
 * written.
 */
public class FileDecryptor {
    /** The decrypt options: remove the encrypted file once decrypted, or keep it. */
    public static final int OPTION_REMOVE_ENCRYPTED = 0;
    public static final int OPTION_KEEP_ENCRYPTED = 1;

    private final FileItem source;
    private final String password;
    private final int option;
    private String outputPath;

    public FileDecryptor(FileItem source, String password, int option) {
        this.source = source;
        this.password = password;
        this.option = option;
    }

    /**
     * Writes the decrypted file. False when the running task was cancelled (nothing is left
     * behind); an EncryptException tells any failure, "Password is incorrect" a wrong password.
     */
    public boolean decrypt() throws EncryptException {
        File in = new File(source.getPath());
        if (!in.isFile()) {
            throw new EncryptException("Not a local file: " + source.getPath());
        }
        File folder = in.getParentFile();
        File temp = new File(folder, "." + in.getName() + ".tmp");
        boolean done = false;
        try {
            DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(in)));
            File out;
            try {
                FileEncryptor.Header header = FileEncryptor.Header.read(input, password);
                DataInputStream body = new DataInputStream(new CipherInputStream(input,
                        header.cipher(Cipher.DECRYPT_MODE)));
                byte[] nameBytes = new byte[body.readUnsignedShort()];
                body.readFully(nameBytes);
                String name = new String(nameBytes, FileEncryptor.UTF8);
                if (name.length() == 0 || name.indexOf('/') >= 0 || name.equals(".") || name.equals("..")) {
                    throw new EncryptException("Not an encrypted file");
                }
                out = new File(folder, name);
                if (out.exists()) {
                    throw new EncryptException("File exists: " + out.getPath());
                }
                OutputStream output = new BufferedOutputStream(new FileOutputStream(temp));
                try {
                    done = FileEncryptor.copy(body, output, in.length(), name);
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
            if (option != OPTION_KEEP_ENCRYPTED) {
                in.delete();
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
}
