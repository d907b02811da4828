package com.jalnolin;

/**
 * 文件浏览器：MusicActivity 只留了这个类型的字段，没有用到任何成员
 */
public class FileExplorer {
}
