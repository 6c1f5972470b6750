package it.renvimex;

/**
 * Holds a name, display text, image id and numeric id given at construction.
 */
class BAss {

	private String name;
	private String textname;
	private int imageid;
	private int id;
	
	BAss(String name, String text, int image, int id){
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
