package com.valredor.DataSplitter;

import com.valredor.DataSplitter.Exceptions.PersisterException;

import java.io.DataInputStream;
import java.io.PrintWriter;

/**
 * A persister 
 */
public interface Persister {

/**
 
   Method to acquire an input Stream for the parser
   This stream should be used to read in the data from the incoming data in parser implementation
  
   
 */
  public DataInputStream getInputStream() throws PersisterException;
  
/**
 
 * Method to acquire an Output Stream for the parser
   This stream should be used to write out the data by the parser implementation.
  
  
 */
  
  public PrintWriter getOutputStream() throws PersisterException;
  
/**
	 * 
	 The method should serve as the callback of a transcation. It is  called by
     parser after a successful parse of the incoming data and should be used by the the persister
	 to create it's final result (i.e. commit to the database, or write out the file.).
	 
	 An object is returned for the sake of convenience. In any case the object returned is 
	 valuable only for setting an Object in the archive mehod (which is most probably also the
	 persister).
   
	 *
 */
  public Object commit() throws PersisterException;
  
/**
	 * 
	 The method should serve as the callback, when the transcation in the beginning 
	 of the operation, has failed.
   
 */
  public void rollback() throws PersisterException;

/**
	  *The method should delete all the files created in the course of a particular
	   operation for a file.
 */
  
  public void clear() throws PersisterException;

/**
   Method to archive an object, which should denote the output of a previous commit.
 */
  
  public void archive(Object target) throws PersisterException;
  
	  
}
