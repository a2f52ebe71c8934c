/*
 * Holds a parsed album response: two protected status strings and an array of AlbumData entries,
 * each a set of public strings; toString prints the array with Arrays.toString, and each entry
 * prints only its t field.
 */
package app.selravio.launcher.theme;

import java.io.Serializable;
import java.util.Arrays;

public class AlbumObj{
	protected String err;
	protected String len;
	
	public AlbumData[] data;
	
	@Override
	public String toString(){
		return "CategoryObj{" +
		"err="+err +
		", len="+len +
		", data="+ Arrays.toString(data) +
		"}";
	}

	public static class AlbumData implements Serializable {

		public String t;
		public String d;
		public String img_type_br;
		public String img_br;
		public String img_ri;
		public String img_ic;
		public String link;
		public String data;
		public String time;
		public String auth;//author

		@Override
		public String toString(){
			return t;
		}
	}
}
