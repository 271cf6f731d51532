/*
 * Looks up city codes and names in the city_code.txt asset, which holds a plist-shaped JSON
 * document. getString reads the whole asset into one string, parses it, and fills a static list of
 * City objects that all instances share. getcode and Getcitynames load that list on first use and
 * then scan it from start to end.
 */
package com.garrotec.admin.kuibu.qkbb.citylist;

import android.content.Context;
import android.util.Log;

import com.garrotec.admin.kuibu.qkbb.JavaBean.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取城市代码
 */
public class putCtiycode {
    StringBuffer stringBuffer;
    InputStream stream;
    InputStreamReader read;
    BufferedReader br;
    /**
     * Static, so it is filled once per process and reused by every instance. Null means not loaded
     * yet, and each call to getString replaces it with a new list.
     */
    static List<City> list;

    public void getString(Context activity) {
        list = new ArrayList<>();
        try {

            stream = activity.getAssets().open("city_code.txt");
        } catch (IOException e) {
            e.printStackTrace();
        }
        stringBuffer = new StringBuffer();

        read = new InputStreamReader(stream);

        br = new BufferedReader(read);
        String str;
        try {
            while ((str = br.readLine()) != null) {
                stringBuffer.append(str);
            }
            br.close();
            read.close();
            stream.close();
            Log.e("str", stringBuffer.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }


        try {
            //返回的json数据转化成json对象
            JSONObject jsonobj = new JSONObject(stringBuffer.toString());
            JSONObject json1 = jsonobj.getJSONObject("plist");
            JSONObject json2 = json1.getJSONObject("dict");
            JSONArray arr1 = json2.getJSONArray("array");
            // Only the first element of plist.dict.array is read. Its dict array holds one object
            // per city, with the code under "integer" and the text values in a "string" array.
            JSONArray arr2 = arr1.getJSONObject(0).getJSONArray("dict");
            for (int i = 0; i < arr2.length(); i++) {
                City city = new City();
                JSONObject json5 = arr2.getJSONObject(i);
                JSONArray arr = json5.getJSONArray("string");
                city.setCityCode(json5.getInt("integer"));
                // Without "real", the name comes from string[3] and the province from string[5].
                // With it, the name comes from string[1] and the province from string[3].
                if (json5.isNull("real")) {//判断是否有real字段，两种结构的名称和省份位置不同
                    city.setName(arr.getString(3));
                    city.setProvince(arr.getString(5));
                } else {
                    city.setProvince(arr.getString(3));
                    city.setName(arr.getString(1));
                }

                list.add(city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getcode(String ctiyname, Context context) {
        // 0000 is plain 0, which is returned when no city has exactly this name.
        int citycode = 0000;

        if (list == null) {
            getString(context);
        }
        // The loop does not stop at a match, so with duplicate names the last entry wins.
        // Getcitynames works the same way for codes and returns "" when nothing matches.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(ctiyname)) {
                citycode = list.get(i).getCityCode();
            }
        }
        return citycode;
    }

    public String Getcitynames(int ctiycode, Context context) {
        String cityname = "";
        if (list == null) {
            getString(context);
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCityCode() == ctiycode) {
                cityname = list.get(i).getName();
            }
        }
        return cityname;
    }
}
