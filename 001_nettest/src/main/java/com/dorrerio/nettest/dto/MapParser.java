/*
 * Turns a CSS-style selector into nested maps. parser splits the string into tokens at spaces and
 * '>' outside square brackets and stores them in splittedStrMain; parse(0) then builds a map for
 * the first token and nests each following token under key "c", giving a chain one level deep per
 * token. A token map may hold the tag under "n", an nth-child position under "n-child" and a map
 * "a" of classes ("Class", a list), "id" and bracket attributes. parse reads splittedStrMain, so
 * parser must fill it first.
 */
package com.dorrerio.nettest.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapParser
{
   ArrayList<String> splittedStrMain = new ArrayList<String>();
   /**
    * Example: "div.a > span[x=1 2]" splits into "div.a" and "span[x=1 2]"; the '>' and the spaces
    * beside it give empty pieces, which are dropped, and the space inside the brackets is kept
    * because lbCnt is 1 there. str must be non-empty, since charAt(0) is read before the loop.
    */
   Map<String, Object> parser(String str)
   {
      int si = 0, i = 0, len = str.length(), lbCnt = 0;
      char c = str.charAt(i);
      String lc = null;
      Map<String, Object> splittedStr;
      
      ArrayList<String>splittedString=new ArrayList<String>();
      while(i < len)
      {
         lc = null;
         switch(str.charAt(i)) 
         {
            case '[':
               lbCnt++;
               i++;
               break;
            
            case ']':
               lbCnt--;
               i++;
               break;
               
            /*Attribute values may contain spaces, so split only outside of brackets*/   
            case ' ':
               if(lbCnt == 0)
               {
                  lc = str.substring(si, i);
                  si = i + 1; //Correct way of character skip 
                  if(!lc.isEmpty()) splittedString.add(lc);
               }
                  
               i++;
               break;
               
            // A '>' ends a token just as a space does, so child and descendant combinators yield
            // the same chain and the combinator itself is not kept.
            case '>':
               if(lbCnt == 0) 
               {
                  lc = str.substring(si, i);
                  si = i + 1; //Correct way of character skip 
                  if(!lc.isEmpty()) splittedString.add(lc);
               }
               i++;
               break;
               
            default:
               i++;
         }
      }
        
      lc = str.substring(si, i); 
      splittedString.add(lc);
      splittedStr = null;
      splittedStrMain=splittedString;
      
      return parse(0);
   }
   /********************************************parser ends here*************************************************/
   Map<String, Object> parse (int n) 
   {  
      // Trace for "span[title=x y]": the name loop reads "span" and stops at '[', the bracket case
      // reads "title" up to '=' as the name and "x y" as the value, and the result is {n=span,
      // a={title=x y}}.
      char c;
      String name;
      int end, flag;
      boolean nthF = false; 
      Map<String, Object> attributes = new LinkedHashMap<String, Object>();
      Map<String, Object> splittedStr = new LinkedHashMap<String, Object>();
      String attrs = null;
      name = new String();
      String child = splittedStrMain.get(n);
      
      ArrayList<String >classArray = new ArrayList<String>();
      
      
      int i = 0, len = child.length();  
      c = child.charAt(i);
      
      // Only tokens with a class, id or bracket part get the "a" map at the end, so a bare "div"
      // has none; an nth-child part alone does not set nthF, because its value goes on the token
      // map itself.
      if(child.indexOf('.') != -1 || child.indexOf('#') != -1 || child.indexOf('[') != -1) 
         nthF = true;
      
      
      // For ".btn" this loop stops at once, i stays 0 and no "n" key is written.
      while (c != '.' && c != '#' && c != '[' && c != ':' && i <len) 
      {
         name= name+c;
         if(++i <len)
            c = child.charAt(i);
              
      }
      
      if(i > 0) 
         splittedStr.put("n", name);
      
      
      while (i < len)  
      {
    	 attrs= new String(); 
         switch (c) 
         {
            // Classes collect in one list, so "a.x.y" gives Class=[x, y].
            case '.':
               ++i;
               c = child.charAt(i);                
               while (i < len && c !='.' && c !='#' && c != '[' && c != ':') 
               {
                  attrs=attrs+c;
                  if(++i < len)  
                     c = child.charAt(i);
               }

               classArray.add(attrs);
               attributes.put("Class", classArray);
               break;
               
            case '#':
               ++i;
               c = child.charAt(i);                
               while (i < len && c !='.' && c != '[' && c != ':') 
               {
                  attrs=attrs+c;
                  if(++i < len)  
                     c = child.charAt(i);
              }

              attributes.put("id", attrs);
              break;
               
            // Inside the brackets attrs holds the name until '=' is seen (flag 1) and the value
            // afterwards (flag 0), so a later '=' in the value is kept as text.
            case '[':
               String attrname = new String();
               attrs = new String();
               int aFL = 0;  // ^= : prefix the value with '^'
               int eFL = 0;  // $= : suffix the value with '$'
               int sFL = 0;  // *= : prefix the value with '%'
               int dFL = 0;  // *= : suffix the value with '%'
               flag = 1;
               // The bracket body is read up to the next ']' of the token.
               end = child.indexOf(']', i);  

               ++i;  
               while(i <= end) 
            	{
            	 c = child.charAt(i);  
            	 
                  switch(c) 
                  {
                     case '=':
                        if(flag == 1) 
                        {
                           attrname = attrs;
                           flag = 0;
                    	   attrs = new String();
                        }   
                        else 
                           attrs=attrs+c;   
                        
                        ++i;
                        break;
                        
                     // A comma ends one pair inside the same brackets: "[a=1,b=2]" stores a=1 here
                     // and b=2 at the closing bracket.
                     case ',':  
                        
                        if(eFL == 1) 
                        {
                           attrs=attrs+'$';
                           eFL = 0;
                        }  
                        
                        if(dFL == 1) 
                        {
                           attrs=attrs+'%';
                           dFL = 0;
                        } 
                        
                        flag = 1;
                        attributes.put(attrname, attrs);
                        attrs = new String();
                        ++i;
                        break;    
                        
                     // '*=' adds '%' before the first value character and again at the end, so
                     // "[t*=abc]" stores "%abc%"; likewise '^=' gives "^abc" and '$=' gives
                     // "abc$". The '=' after the operator is then read by the '=' case.
                     case '*':
                        if(child.charAt(i+1) == '=')  
                        {  
                           sFL = 1;  
                           dFL = 1; 
                        }   
                        else attrs=attrs+c;
                        ++i;
                        break;
                        
                     case '$':
                        if(child.charAt(i+1) == '=')  
                           eFL = 1;  
                        else attrs=attrs+c;  
                        ++i; 
                        break;
                        
                     
                    
                     // Pending end markers are appended before storing, and the pair is skipped
                     // when the brackets are empty, as in "[]".
                     case ']':  
                        if(eFL == 1) 
                        {
                           attrs=attrs+'$';
                           eFL = 0;
                        }
                        if(dFL == 1) 
                        {
                           attrs=attrs+'%';
                           dFL = 0;
                        }  

                        i++;
                        int bl=2;
                       
                        // skip empty brackets "[]"
                        if(child.charAt(i-bl) != '[')
                        {
                        	attributes.put(attrname, attrs);
                        	
                        }
                        break;
                        
                     case '^':
                        if(child.charAt(i+1) == '=')  
                           aFL = 1;  
                        else 
                           attrs=attrs+c;  
                        ++i;
                        break;
                        
                     default:
                     	
                     	
                    		 // A double quote right after '=' or right before ',' or ']' is
                    		 // dropped, so title="x" and title=x store the same value.
                    		 if(c=='"') { 
                        		if(child.charAt(i-1)=='='||child.charAt(i+1)==','||child.charAt(i+1)==']')
                        		{
                        		  ++i;
                        		  break;
                        		}
                    	 }	 
                     
                        if(aFL == 1) 
                        {
                           attrs=attrs+'^';
                           aFL = 0;
                        }  
                        
                        if(sFL == 1) 
                        {
                           attrs=attrs+'%';
                           sFL = 0;
                        }  
                        
                        
                        attrs=attrs+c;
                        
                        ++i;
                  }
               }
               if(i < len)
                  c = child.charAt(i);
               break;
               
            case ':':
               // skip ":nth-child(" and read the position up to ')'
               i += 11;
               // For "li:nth-child(3)" this reads "3" and stores n-child=3.
               for(c = child.charAt(i); c != ')'; c = child.charAt(i))
               {
                  attrs=attrs+c;
                  ++i;
               }
               splittedStr.put("n-child", attrs);
               if(++i < len)
                  c = child.charAt(i);
               break;
               
            default:
               break;
         }
      }

      
      if(nthF) splittedStr.put("a", attributes);

      
      if(splittedStrMain.size() > n+1) { //Check if current node has a child node
         n = n + 1;
         // So "div > span" yields {n=div, c={n=span}}.
         splittedStr.put("c", parse(n));
      }
      
      		
      return splittedStr;
   }
}
