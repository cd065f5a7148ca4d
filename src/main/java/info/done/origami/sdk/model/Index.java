package info.done.origami.sdk.model;

/**
 * Holds one index entry. It does not implement Comparable, so ordering by sorter is left to
 * callers.
 */
public class Index {
	private String image;
	private String imgLink;
	private String pageID;
	/**
	 * Sort key for index entries.
	 */
	private int sorter;
	private String testo;
	private String handbook;
	
	/**
	 * @return the image that represent the index entry
	 */
	public String getImage() {
		return image;
	}
	/**
	 * @param image the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}
	/**
	 * @return the imgLink the image link
	 */
	public String getImgLink() {
		return imgLink;
	}
	/**
	 * @param imgLink the imgLink to set
	 */
	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}
	/**
	 * @return the pageID
	 */
	public String getPageID() {
		return pageID;
	}
	/**
	 * @param pageID the pageID to set
	 */
	public void setPageID(String pageID) {
		this.pageID = pageID;
	}
	/**
	 * @return the sorter used to sort index entries
	 */
	public int getSorter() {
		return sorter;
	}
	/**
	 * @param sorter the sorter to set
	 */
	public void setSorter(int sorter) {
		this.sorter = sorter;
	}
	/**
	 * @param testo the testo to set
	 */
	public void setTesto(String testo) {
		this.testo = testo;
	}
	/**
	 * @return the testo
	 */
	public String getTesto() {
		return testo;
	}
	/**
	 * @return the handbook
	 */
	public String getHandbook() {
		return handbook;
	}
	/**
	 * @param handbook the handbook to set
	 */
	public void setHandbook(String handbook) {
		this.handbook = handbook;
	}
}
