package info.done.origami.sdk.model;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe di un nodo
 */
public class TreeNode implements Comparable<TreeNode>, Serializable {
	/**
	 * Keep this value when fields change so previously serialized nodes still deserialize.
	 */
	private static final long serialVersionUID = 4507551997726015126L;

	private String id_node;
	private String name;
	/**
	 * A blank value marks the node as a folder, a non-blank one as a catalog.
	 */
	private String id_cat;
	private String list;
	private String img;
	private int veri;
	private int verd;
	private int num;
	private String in_f;
	
	public String getId_node() {
		
		return id_node;
	}
	
	public void setId_node(String id_node) {
		
		this.id_node = id_node;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getId_cat() {
		return id_cat;
	}
	
	public void setId_cat(String id_cat) {
		this.id_cat = id_cat;
	}
	
	/**
	 * @return the <code>list</code> (Grid, List)
	 */
	public String getList() {
		return list;
	}
	
	/**
	 * @param listText
	 *            the <code>list</code> column where go insert value. It can be
	 *            String
	 */
	public void setList(String listText) {
		list = listText;
	}
	
	/**
	 * @return the <code>img</code> column
	 */
	public String getImg() {
		return img;
	}
	
	/**
	 * @param imageURL
	 *            the <code>img</code> column where go insert the URL of image
	 */
	public void setImg(String imageURL) {
		img = imageURL;
	}
	
	/**
	 * @return the value of <i>veri</i> column of seated node
	 */
	public int getVeri() {
		return veri;
	}
	
	/**
	 * @param veriValue
	 *            the veri column where go insert the value of <i>veri</i> column
	 *            of seated node
	 */
	public void setVeri(int veriValue) {
		veri = veriValue;
	}
	
	/**
	 * @return the <code>verd</code> column
	 */
	public int getVerd() {
		return verd;
	}
	
	/**
	 * @param verDownloadValue
	 *            the <code>verd</code> column where go insert the value of
	 *            <i>verd</i> column
	 */
	public void setVerd(int verDownloadValue) {
		verd = verDownloadValue;
	}
	
	/**
	 * @return the <code>num</code> column
	 */
	public int getNum() {
		return num;
	}
	
	/**
	 * @param numValue
	 *            the <code>num</code> column where go insert value
	 */
	public void setNum(int numValue) {
		num = numValue;
	}
	
	/**
	 * @return the <code>in_f</code> column
	 */
	public String getIn_f() {
		return in_f;
	}
	
	/**
	 * @param infValue
	 *            the <code>in_f</code> column where go insert the father of this
	 *            node
	 */
	public void setIn_f(String infValue) {
		in_f = infValue;
	}
	
	/**
	 * @return <code>true</code> if this node is a folder
	 */
	public boolean isCartella() {
		// isBlank is true for null, empty and whitespace-only, so any of those makes the node a
		// folder.
		return StringUtils.isBlank(id_cat);
	}
	
	/**
	 * @return <code>true</code> if this node is a catalogue
	 */
	public boolean isCatalogo() {
		return !isCartella();
	}
	
	/**
	 * @return <code>true</code> if this node have listView as grid
	 */
	public boolean isGrid() {
		// Case-insensitive. A blank list is never a grid.
		return !StringUtils.isBlank(list) && list.equalsIgnoreCase("grid");
	}
	
	/**
	 * @return <code>true</code> if this node have listView as list
	 */
	public boolean isList() {
		// A blank list counts as a list. Any value other than grid or list makes both isGrid and
		// isList false.
		return StringUtils.isBlank(list) || list.equalsIgnoreCase("list");
	}
	
	/**
	 * @return <code>true</code> if this node have a father node
	 */
	public boolean hasParent() {
		// A blank in_f (null, empty or whitespace) marks a root node.
		return !StringUtils.isBlank(in_f);
	}
	
	@Override
	public String toString() {
		// Returns the name as is, so it may return null.
		return getName();
	}

	@Override
	public int compareTo(TreeNode another) {
		// Lexicographic string order, so "10" sorts before "9". A null id_node on either side
		// throws NullPointerException.
		return getId_node().compareTo(another.getId_node());
	}
	
}
