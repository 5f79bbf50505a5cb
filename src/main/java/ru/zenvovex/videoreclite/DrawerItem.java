/*
 * Holds one menu entry, which is either an item with a name and icon id or a section title;
 * isTitle tells them apart by whether Title is non-null.
 */
package ru.zenvovex.videoreclite;

// пункт для меню

public class DrawerItem {

    private String Name;	
    private int IconID;
    private String Title;
					
    public DrawerItem(String name, int icon){
      Name = name;
      IconID = icon;
    }
		
    /**
     * The name becomes null and the icon 0, and a null title makes isTitle return false.
     */
    public DrawerItem(String title){
      this(null, 0);
      this.Title = title;
    }

    public String getItemName() {
      return Name;
    }

    public void setItemName(String name) {
      this.Name = name;
    }
	   
    public int getIconID() {
      return IconID;
    }

    public void setIconID(int iconId) {
      this.IconID = iconId;
    }

    public String getTitle() {
      return Title;
    }

    public void setTitle(String title) {
      this.Title = title;
    }
		
    public boolean isTitle() {
      return Title != null;
    }
}
