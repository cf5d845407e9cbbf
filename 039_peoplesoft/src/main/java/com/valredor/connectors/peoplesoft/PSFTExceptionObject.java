/*
 * Carries one message entry made of a tag, number, type, text and explanation, exposing each
 * through a getter and setter.
 */
package com.valredor.connectors.peoplesoft;

public class PSFTExceptionObject
{
	private String msgTag;
    private int msgNumber;
    private int msgType;
    private String msg;
    private String expl;
    
public PSFTExceptionObject( String msgTag,int msgNumber,int msgType,String msg)
          {
			  this.msgTag = msgTag;
			  this.msgNumber = msgNumber;
			  this.msgType = msgType;
			  this.msg = msg;
			  this.expl = "";
		  }
/**
 * This constructor leaves msgType at 0 and expl null, whereas the four-argument constructor sets
 * expl to an empty string.
 */
public PSFTExceptionObject( String msgTag,int msgNumber,String msg)
          {
			  this.msgTag = msgTag;
			  this.msgNumber = msgNumber;
			  this.msg = msg;
	      }

public String getMsgTag()
         {
			 return this.msgTag;
	      }
public int getMsgNumber()
          {
	          return this.msgNumber;
	      }	 

public int getMsgType()
          {
	          return this.msgType;
	      }	 
public String getMsg()
           {
			   return this.msg;
	       }
public String getExpl()
           {
			   return this.expl;
	       }
public void setMsgTag(String msgTag)
         {
			 this.msgTag = msgTag;			 
	      }
public void setMsgNumber(int msgNumber)
          {
	          this.msgNumber = msgNumber;
	      }	 
/**
 * Sets msgType, even though the method name drops the Msg prefix used by the other setters.
 */
public void setType(int msgType)
          {
	          this.msgType = msgType;
	      }	 
public void setMsg(String msg)
           {
			   this.msg = msg;
	       }
public void setExpl(String expl)
           {
			   this.expl = expl;
	       }

}
