/*
 * Static helpers for an Android app: a zodiac sign and an age from birth date parts, an empty
 * check for an EditText, a random digit string, and splitting or grouping of slash-separated file
 * paths. getListCount uses getListName to find the run boundaries between folders; the other
 * methods stand alone.
 */
package com.util;

import android.widget.EditText;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class TextUtils {
	
	/**
	 * Indexed so that entry 0 is the sign that begins in the first month; getConstellation's index
	 * 11 is the wrap-around sign.
	 */
	private static String[] constellations = {"水瓶座","双鱼座","白羊座", "金牛座", "双子座","巨蟹座", 
											"狮子座","处女座","天秤座","天蝎座",
											"射手座","魔羯座"};

	/**
	 * Day of each month (0-based month) on which the next sign starts.
	 */
	private static int[] constellationEdge = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};

	
	/** 
	 * getConstellation(根据生日获取星座) 
	 * @param month
	 * @param day
	 * @return  
	 */  
	public static String getConstellation(int month, int day) {
		// month must be 0..11 or the array lookup throws; for month 0, day 10 gives 10<20, so the
		// index becomes -1 and falls through to entry 11, while day 25 keeps index 0.
		int _month=0;

		if(day<constellationEdge[month]) {
			_month=month-1;
		}else{
			_month=month;
		}

		if(_month>=0){
			return constellations[_month];
		}else{
			return constellations[11];
		}
	}
	
	/**
	 * 获取年龄
	 * @param birthY
	 * @param birthM
	 * @param birthDay
	 * @return
	 */
	public static int getAge(int birthY, int birthM, int birthDay) {
		int age=0;
		
		Calendar cale = Calendar.getInstance(); 
		
		if(cale.get(Calendar.YEAR)>=birthY){
			
			// Calendar.MONTH is 0-based, so birthM must be too; with the same month, the day
			// decides whether this year's birthday has passed.
			if(cale.get(Calendar.MONTH)==birthM){
				
				if(cale.get(Calendar.DAY_OF_MONTH)>=birthDay){
					age=cale.get(Calendar.YEAR)-birthY;
				}else{
					age=cale.get(Calendar.YEAR)-birthY-1;
				}
				
			}else {
				if(cale.get(Calendar.MONTH)>birthM){
					age=cale.get(Calendar.YEAR)-birthY;
				}else{
					age=cale.get(Calendar.YEAR)-birthY-1;
				}
			}
			
		}else{
			age=cale.get(Calendar.YEAR)-birthY;
		}
		
		// A birth year after the current year gives a negative age, which is clamped to 0.
		if(age<0)
			age=0;
		
		return age;
	}
	
	/**
	 * Check the EdText is inpu or not
	 * @param editText
	 * @return
	 */
	public static boolean isNull(EditText editText) {
		String userName = editText.getText().toString().trim();
		// Whitespace-only input counts as empty because of the trim.
		if (userName == null || userName.length() <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 根据指定长度随机生成数字
	 */
	public static String getRandomNumStr(int NumLen) {

		Random random = new Random(System.currentTimeMillis());

		StringBuffer str = new StringBuffer();

		// A length of zero or less yields an empty string.
		for (int i = 0; i < NumLen; i++) {
			int num = random.nextInt(10);
			str.append(num);
		}

		return str.toString();
	}
	
	/**
	 * 按文件夹分组统计路径列表
	 * @param listData
	 * @return
	 */
	public static HashMap<Integer, Integer> getListCount(List<String> listData) {

		HashMap<Integer, Integer> listPos = new HashMap<Integer, Integer>();

		int count = 0;
		int index = 0;
		
		String dirPath = "";

		for (String path : listData) {
			
			index++;

			if(!dirPath.equals(getListName(path)) ){

				dirPath=getListName(path);

				if (count > 0) {
					listPos.put(count, index);
				}

				count++;

				index=0;
			}
		}

		if (count > 0) {
			listPos.put(count, index+1 );
		}

		return listPos;

	}
	
	/**
	 * 获取文件夹名字
	 * @param path
	 * @return
	 */
	public static String getListName(String path) {

		String dirPath = "";

		// "/sdcard/a.mp3" splits into "", "sdcard", "a.mp3", giving "sdcard"; "a/b.mp3" has only
		// two parts and gives "".
		String[] paths = path.split("/");

		if (paths.length > 2) {
			dirPath = paths[paths.length - 2];
		}

		return dirPath;
	}

	/**
	 * 获取文件名（不含扩展名）
	 * @param path
	 * @return
	 */
	public static String getMusicName(String path) {

		String name = "";

		// Takes the text between the last slash and the last dot.
		if (path.contains("/")&&path.contains(".") ) {
			name = path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));
		}
		return name;
	}
	
	/**
	 * 获取文件名（含扩展名）
	 * @param path
	 * @return
	 */
	public static String getMusicName1(String path) {

		String name = "";

		// Without a slash the result is empty, not the whole path.
		if (path.contains("/")) {
			name = path.substring(path.lastIndexOf("/")+1, path.length());
		}
		return name;
	}
	
	
}
