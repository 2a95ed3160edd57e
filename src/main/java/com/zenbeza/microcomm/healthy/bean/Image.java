/*
 * One gallery picture, holding only its file path in a public mutable field.
 */
package com.zenbeza.microcomm.healthy.bean;

/**
 * 相册里的一张图片，path 为文件路径。
 */
public class Image {
    public String path;
}
