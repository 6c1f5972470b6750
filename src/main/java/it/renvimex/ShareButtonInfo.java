package it.renvimex;

/**
 * One share service's button: the intent extra that enables it, its label, its icon and its view id.
 */
class ShareButtonInfo {

	private String name;
	private String textname;
	private int imageid;
	private int id;
	
	/**
	 * The order is name, label, image, view id. Image and id are both ints, so swapping them still
	 * compiles.
	 */
	ShareButtonInfo(String name, String text, int image, int id){
		this.name = name;
		this.textname = text;
		this.imageid= image;
		this.id = id;
	}
	public int getId(){
		return id;
	}
	
	public int getImageId(){
		return imageid;
		
	}
	public String getName() {
		return name;

	}
	public String getTextName(){
		return textname;
	}
}
