package com.valredor.DataSplitter;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.DataSplitter.Exceptions.PersisterException;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The File implementation for Splitter.
 */
public class FilePersister implements Persister {
	
	private String inputDataSource; //input for a persister
	private String outputFileDirectory; //Output directory for the persister
	private String archiveDirectory; //archive directory for a persister
	private String inputFileName; //name of the input file without its extension
	private String outputFileSuffix; //suffix used to map input files and the output files created from them
	private String outFileName; //name of the output 
	/**
	 * Starts at 1 and goes up once for each output file opened, so files from one input are
	 * numbered 1, 2, 3 and so on.
	 */
	public int seq=1; // used to write multiple output files
	public PrintWriter pw=null;
	private static String packagePath = "com.valredor.DataSplitter"; //package 

	public FilePersister(FilePersisterConfig config){
		inputDataSource=config.getInputDataSource();
		outputFileDirectory = config.getOutputDirectory();
		outputFileSuffix = config.getOutputSuffix(); 
		archiveDirectory = config.getArchiveDirectory();
	}

	/** 
	 * Get an Input Stream to Read from
	 * Method to acquire an input Stream for the Splitter
	 */
	public DataInputStream getInputStream() throws PersisterException
	{
		JavaConnectorUtil.traceWrite(5,"Entering FilePersister ::  getInputStream() ");
		DataInputStream dt=null;

		try     {  
			File inFile = new File(inputDataSource);
			// Keeps the name up to the first dot, so "orders.v2.dat" gives "orders". A name with
			// no dot is rejected with a PersisterException.
			if (inFile.getName().indexOf(".") < 0)
			{
				throw new PersisterException("File = "+inputDataSource+" has no file extension. Please give correct file name and Try Again...");
			}
			inputFileName = inFile.getName().substring(0,inFile.getName().indexOf(".")); //get the input file name

			FileInputStream fis = new FileInputStream(inFile); //Get the File Input Stream & Then its DataInputStream

			dt = new DataInputStream(fis);
		}
		catch( IOException e) 
		{
			// The input file specified in the splitter configuration does not exist
			String tempMsg = ConnectorUtil.NEWLINE+" File = "+inputDataSource+" does not  exists. Please give correct file name and directory and Try Again..";
			JavaConnectorUtil.logMsg(tempMsg); 
			
			throw new PersisterException("File = "+inputDataSource +" does not exists. Please give  correct file name and directory and Try Again...");
		}
		JavaConnectorUtil.traceWrite(5,"Exiting FilePersister ::  getInputStream()");
		return dt;
	}

	/**
	 * 
	 * @return - Output PrintWrite 
	   Method to acquire an Output Stream for the Splitter
	 */

	public PrintWriter getOutputStream() throws PersisterException{
		JavaConnectorUtil.traceWrite(5," Entering FilePersister ::  getOutputStream() ");
		FileOutputStream fos; 
		// inputFileName is set only in getInputStream, so that method must run first. For example,
		// directory "/out", input "orders.dat", suffix "_split" and seq 2 give
		// "/out/orders_split2.edi".
		outFileName = outputFileDirectory+System.getProperty("file.separator")+inputFileName+outputFileSuffix+seq+".edi"; //generate the output filename 

		try
		{
			File outFile = new File(outFileName);

			//open the fileoutputstream
			fos = new FileOutputStream(outFile);

			//create a print writer for the stream
			pw=new PrintWriter(fos,true);
		}
		catch(IOException io)   
		{
			// The output file cannot be created in the output directory
			String tempMsg = ConnectorUtil.NEWLINE +"FilePersister :: getOutputStream Cannot  return PrintWriter Stream Output file "+
			outFileName+"cannot be  created, Please Enter Correct Directory and Try Again..";
			JavaConnectorUtil.logMsg(tempMsg);
			
			throw new PersisterException("FilePersister :: getOutputStream" +" Cannot return PrintWriter  Stream "+
				outFileName+"cannot be created, Please Enter Correct Directory"+" and Try Again..");
		}

		// Incremented only after the file opens. A failed open keeps the same number for the next
		// attempt.
		seq++;
		JavaConnectorUtil.traceWrite(5," Exiting FilePersister ::  getOutputStream() ");
		return pw;
	}

	/*
	 * The method as the name suggests flushes and closes all of the buffer.
	 */      
	public Object commit() throws PersisterException{
		// The returned name is the path of the last opened output file. It is meant to be passed
		// to archive.
		pw.flush();
		pw.close();
		return outFileName;
	}

	/**
	 * Closes the writer but leaves the partial file in the output directory. Only clear removes
	 * it.
	 */
	public void rollback() throws PersisterException{
		pw.flush();
		pw.close();	 
	}

	public void clear() throws PersisterException {
		JavaConnectorUtil.traceWrite(5,"Entering FilePersister :: clear() ");

		File inFile = new File(inputDataSource);
		String fileSeperator = File.separator;
		String inputDirectory = inFile.getAbsolutePath();
		// getInputStream refuses a name with no dot, so no split files were made from it.
		if (inFile.getName().indexOf(".") < 0)
		{
			return;
		}
		String fileNameString=inFile.getName().substring(0,inFile.getName().indexOf("."));

		// Get the output directory  where intermediate files are created
		File directory = new File(outputFileDirectory);
		directory.getAbsoluteFile().isDirectory();
		String[] files = directory.list(); // get list of files in the directory
		if (files == null)
		{
			String tempMsg = ConnectorUtil.NEWLINE +"FilePersister :: clear Output directory "+directory.getAbsoluteFile()+" cannot be read";
			JavaConnectorUtil.logMsg(tempMsg);
			throw new PersisterException("Output directory "+directory.getAbsoluteFile()+" cannot be read");
		}
		for (int i = 0; i < files.length; i++)
		{
			// Matches files that start with the input base name and contain the suffix after the
			// first character. With base "orders" and suffix "_split", "orders_split1.edi" is
			// deleted.
			if ((files[i].startsWith(fileNameString)) && (files[i].indexOf(outputFileSuffix) > 0))
			{
				File fileTempFile = new File (outputFileDirectory+fileSeperator+files[i]);
				boolean success = fileTempFile.delete();
				if (!success)
				{
					//Generate Error message to inform user that in intermediate file 	 
					//in output directory could not be deleted
					String tempMsg =ConnectorUtil.NEWLINE +"FilePersister :: clear Unable to  " +
					" clear file from directory "+fileTempFile.getPath();
					JavaConnectorUtil.logMsg(tempMsg); 

					// Stops at the first file that cannot be deleted. Files deleted before it stay
					// deleted.
					throw new PersisterException("Unable to  clear file from directory "+fileTempFile.getPath());
				}
				System.out.println("File deleted successful "+new Boolean(success).toString());
			}
		}
		JavaConnectorUtil.traceWrite(5,"Exiting FilePersister :: clear() ");
	}

	public void archive(Object target) throws PersisterException{
		int nameOrFile = 0;
		File archivefile = null;
		JavaConnectorUtil.traceWrite(5,"Entering FilePersister :: archive() ...");

		// Accepts either a path String, such as the result of commit, or a File. Any other type
		// fails the File cast.
		if (!target.getClass().getName().equals("java.lang.String")) 
		{
			archivefile = (File)target;
		} 
		else 
		{
			nameOrFile = 1;
			archivefile = new File((String) target);
		}

		// Get the output directory  where intermediate files are created

		File directory = new File(outputFileDirectory);
		boolean archived = false;
		directory.getAbsoluteFile().isDirectory();
		String[] files = directory.list(); // get list of files in the directory

		if (nameOrFile==0) 
		{
			archivefile = (File)target;
		}

		boolean success = false;
		if (archivefile.exists())
		{
			archived = true;

			String fileSeperator = File.separator;
			for (int i = 0; i < files.length; i++)
			{
				// Archives only when some name in the output directory listing starts with the
				// target's file name. The target's own directory is not compared.
				if (files[i].startsWith(archivefile.getName()))
				{
					String name = archivefile.getName();
					// "orders_split1.edi" is moved to archiveDirectory as "orders_split1.archive".
					String nameNoExt = name.substring(0,name.indexOf("."));
					String archiveFileName= nameNoExt+".archive";
					if (!archivefile.renameTo(new File(archiveDirectory+fileSeperator+archiveFileName)))
					{
						String tempMsg= ConnectorUtil.NEWLINE +"File  "+archivefile.getName()+" could not be moved "+
						" to the archive directory "+ archiveDirectory;
						JavaConnectorUtil.logMsg(tempMsg);
						throw new PersisterException("Archiving File  "+archivefile.getName()+" could not be moved to the archive directory "+ archiveDirectory);
					}
					success = true;
					break;
				}
			}

			if (success == false)
			{
				String tempMsg= ConnectorUtil.NEWLINE +"File  "+archivefile.getName()+" not found "+
				" in the output directory "+ directory.getAbsoluteFile(); 
									
				JavaConnectorUtil.logMsg(tempMsg); 

				throw new PersisterException("Archiving File  "+archivefile.getName()+" is not found in "+ " the output directory "+ directory.getAbsoluteFile());	
			}
		} 

		// archived is set whenever the file exists, so this is reached only for a missing target.
		if (archivefile.exists()==false && archived == false)
		{
			String tempMsg= ConnectorUtil.NEWLINE +"File name "+archivefile.getAbsoluteFile()+" to archive does not exists,  "+
			" To Archive Please Enter correct file to archive and Try Again!"; 
						
			JavaConnectorUtil.logMsg(tempMsg);

			throw new PersisterException("File name "+archivefile.getAbsoluteFile()+" to archive "+ "does not exists!!  To Archive Please Enter correct file to archive and Try Again! ");	   
		}

		JavaConnectorUtil.traceWrite(5,"Exiting FilePersister :: archive() ...");

	}
}
