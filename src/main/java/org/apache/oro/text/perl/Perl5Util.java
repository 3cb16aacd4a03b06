package org.apache.oro.text.perl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Perl5Util {
	
	/**
	 * pattern이 value 전체와 매치되는지 비교한다. 
	 * pattern에 "/"가 있으면 첫 "/" 와 마지막 "/" 사이의 문자열만 pattern으로 사용한다. 
	 * @param strPattern pattern 
	 * @param strValue 입력 문자열 
	 * @return 매치되면 true, 아니면 false 
	 */
	public boolean match (String strPattern, String strValue) { 

	  String str = strPattern;
	  // Only the text between the first and last "/" is used as the regex, so "/a.b/i" compiles
	  // "a.b". With a single "/", everything after it is used.
	  int idx = strPattern.indexOf("/");
	
	  if (idx != -1) {
		  str = str.substring(idx+1);
		  idx = str.lastIndexOf("/");
		  if (idx != -1) {
			  str = str.substring(0,idx);
		  }
	  }

	  Pattern p = Pattern.compile(str);
	  Matcher m = p.matcher(strValue);
	  
	  // matches() requires the whole value to match, not just a substring.
	  return m.matches();
	}    

}
