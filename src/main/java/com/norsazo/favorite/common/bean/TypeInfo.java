/*
 * Holds a category id and name parsed from JSON. Unlike the other parsers, both keys are required:
 * a missing key throws, is printed and yields null, and that entry is then left out of the list.
 */
package com.norsazo.favorite.common.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeInfo {
    public static final String CATEGORY_ID = "categoryId";
    public static final String CATEGORY_NAME = "categoryName";
    
    private int id;
    private String name;
    
    public TypeInfo(int id, String name) {
	this.id = id;
	this.name = name;
    }
    
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    
    public static TypeInfo createTypeInfoFromJSON(JSONObject jsonObject) {
        TypeInfo typeInfo = null;
        if (jsonObject == null) {
            return typeInfo;
        }
        try {
            int id = jsonObject.getInt(CATEGORY_ID);
            String name = jsonObject.getString(CATEGORY_NAME);
            typeInfo = new TypeInfo(id, name);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return typeInfo;
    }
    
    /**
     * Null or "" input gives null. A non-object element or malformed text ends parsing, and the
     * categories read so far are kept.
     */
    public static List<TypeInfo> parseJSONToArray(String string) {
	if (string == null || string.equals("")) {
	    return null;
	}
        List<TypeInfo> typeInfos = new ArrayList<TypeInfo>();
        try {
            JSONArray allCategoryArray = new JSONArray(string);
            int categorySize = allCategoryArray.length();
            for (int index = 0;index < categorySize;index++) {
		JSONObject categoryObject = allCategoryArray.getJSONObject(index);
		TypeInfo typeInfo = createTypeInfoFromJSON(categoryObject);
		if (typeInfo != null) {
		    typeInfos.add(typeInfo);
		}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return typeInfos;
    }
    
    /**
     * Joins the id and name with one space, for example "3 Travel".
     */
    public String toString() {
	return new StringBuilder().append(id).append(" ").append(name).toString();
    }
}
