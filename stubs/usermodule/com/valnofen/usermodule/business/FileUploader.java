/*
 * Stand-in for the maker's sign-in module: the listener of an avatar upload.
 */
package com.valnofen.usermodule.business;

public class FileUploader {

    public interface FileUploadListener {
        void uploadSuccess(String url);

        void uploadProgress(int current, int total);

        void uploadException(String msg);
    }
}
