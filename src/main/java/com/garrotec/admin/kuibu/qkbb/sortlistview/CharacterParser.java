/*
 * Turns a string into its pinyin with no separators, in lower case, through a single shared
 * instance.
 */
package com.garrotec.admin.kuibu.qkbb.sortlistview;

import com.github.promeg.pinyinhelper.Pinyin;

/**
 * 汉字转拼音，用于按拼音过滤联系人。例如 "张三" 得到 "zhangsan"，非汉字原样保留。
 */
public class CharacterParser {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static CharacterParser characterParser = new CharacterParser();

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 整个字符串的拼音，不加分隔符
     */
    public String getSelling(String chs) {
        // The empty separator joins syllables directly; lower-casing lets lower-case search input
        // match.
        return Pinyin.toPinyin(chs, "").toLowerCase();
    }
}
