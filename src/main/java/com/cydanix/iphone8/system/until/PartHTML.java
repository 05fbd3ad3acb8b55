package com.cydanix.iphone8.system.until;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;

/**
 * Reads a web page's title and the icon url from its image meta data.
 */
public class PartHTML {

    /**
     * Returns {title, icon url}. Either is "" when the page lacks it or cannot be fetched.
     */
    public static String[] getInfo(String url) {
        String[] data = {"", ""};
        try {
            Document document = Jsoup.connect(url).get();
            data[0] = document.title();
            data[1] = document.select("meta[property=og:image]").attr("content");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
}
