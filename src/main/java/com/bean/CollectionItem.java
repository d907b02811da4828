/*
 * Carries one collection's id, path, image, name, number and summary as a mutable bean, with the
 * number kept as text. Two getters replace missing values with placeholder strings, and toString
 * joins id, name and summary with the same delimiter the other beans use.
 */
package com.bean;

public class CollectionItem {
	private String collectionId;
	private String collectionPath;
	private String collectionImage;
	private String collectionName;
	private String collectionNum;
	private String collectionsummary;
	
	
	/**
	 * Argument order differs from field order: image comes before name, and path comes last.
	 */
	public CollectionItem(String collectionId, String collectionImage,
			String collectionName, String collectionNum,
			String collectionsummary,String collectionPath) {
		super();
		this.collectionId = collectionId;
		this.collectionImage = collectionImage;
		this.collectionName = collectionName;
		this.collectionNum = collectionNum;
		this.collectionsummary = collectionsummary;
		this.collectionPath = collectionPath;
	}
	public String getCollectionId() {
		return collectionId;
	}
	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}
	public String getCollectionPath() {
		return collectionPath;
	}
	public void setCollectionPath(String collectionPath) {
		this.collectionPath = collectionPath;
	}
	public CollectionItem(){
		
	}
	/**
	 * The fallback embeds the id, so id "42" with no image returns "unknow42", and a null id gives
	 * "unknownull".
	 */
	public String getCollectionImage() {
		if(collectionImage==null || collectionImage.equals("")){
			return "unknow"+collectionId;
		}
		return collectionImage;
	}
	public void setCollectionImage(String collectionImage) {
		this.collectionImage = collectionImage;
	}
	public String getCollectionName() {
		return collectionName;
	}
	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}
	public String getCollectionNum() {
		return collectionNum;
	}
	public void setCollectionNum(String collectionNum) {
		this.collectionNum = collectionNum;
	}
	/**
	 * A null or empty summary comes back as the literal text "null".
	 */
	public String getCollectionsummary() {
		if(collectionsummary==null || collectionsummary.equals("")){
			return "null";
		}
		return collectionsummary;
	}
	public void setCollectionsummary(String collectionsummary) {
		this.collectionsummary = collectionsummary;
	}
	@Override
	public String toString() {
		return collectionId+"#!~-!#"+collectionName+"#!~-!#"+collectionsummary;
	}

}
