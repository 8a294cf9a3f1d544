/*
 * Stand-in for the maker's sign-in module (a sign-in service is not rebuilt here): any non-empty
 * user name and password sign in and get a fresh token; the account lives as long as the process.
 */
package com.valnofen.usermodule.business;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class UserModule {

    private static UserModule instance;

    private User user;
    private String token;

    public static synchronized UserModule getInstance() {
        if (instance == null) {
            instance = new UserModule();
        }
        return instance;
    }

    /**
     * Signs in; false when the user name or the password is empty.
     */
    public boolean login(String username, String password) {
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            return false;
        }
        user = new User(username.trim());
        token = UUID.randomUUID().toString();
        return true;
    }

    public boolean isLogin() {
        return user != null;
    }

    public User getUser() {
        return user;
    }

    public void getToken(OnReceiveTokenListener listener) {
        if (isLogin()) {
            listener.onReceive(token, user.getUsername());
        } else {
            listener.onError("not signed in");
        }
    }

    public void logout() {
        user = null;
        token = null;
    }

    /**
     * Keeps a copy of the picture beside it, for the image loader to show by its file URL.
     */
    public void uploadAvatarImage(String path, FileUploader.FileUploadListener listener) {
        File source = new File(path);
        File target = new File(source.getParentFile(), "avatar_" + UUID.randomUUID() + ".png");
        long total = source.length();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                listener.uploadProgress(done, (int) total);
            }
        } catch (IOException e) {
            listener.uploadException(e.getMessage());
            return;
        }
        listener.uploadSuccess("file://" + target.getAbsolutePath());
    }

    public static class User {
        private final String username;

        User(String username) {
            this.username = username;
        }

        public String getUsername() {
            return username;
        }
    }

    public interface OnReceiveTokenListener {
        void onReceive(String token, String userId);

        void onError(String message);
    }
}
