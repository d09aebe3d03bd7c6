/*
 * Builds a multipart/form-data body in memory. addFilePart appends each file as a part,
 * getContentType gives the header with the same boundary, and getBody returns the parts followed
 * by the closing boundary line.
 */
package com.velrinex.teacher.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * multipart/form-data 请求体
 */
public class MultipartEntity {
    /**
     * Fixed at creation; every part and the content type must use this same boundary.
     */
    private final String mBoundary = "----jdxk" + System.currentTimeMillis();
    private final ByteArrayOutputStream mOutput = new ByteArrayOutputStream();

    public void addFilePart(String name, File file) {
        try {
            mOutput.write(("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + name
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // The whole file is read into memory here.
            mOutput.write(Files.readAllBytes(file.toPath()));
            mOutput.write("\r\n".getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    /**
     * Copies the parts and adds the end line on each call, leaving mOutput unchanged. With no
     * parts, the body is only the end line.
     */
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(mOutput.toByteArray(), 0, mOutput.size());
        byte[] end = ("--" + mBoundary + "--\r\n").getBytes();
        body.write(end, 0, end.length);
        return body.toByteArray();
    }
}
