/*
 * Holds the settings that FilePersister's constructor copies: the input file path, the output
 * directory, the output name suffix and the archive directory.
 */
package com.valredor.DataSplitter;

/**config to persister*/
public class FilePersisterConfig {
	
	private String inputdatasource;
	private String outputdirectory;
	/**
	 * Output files are named input name, suffix, sequence number, then .edi, so orders.dat with
	 * suffix _part gives orders_part1.edi; clear deletes output files containing it.
	 */
	private String outputsuffix;
	private String archivedirectory;
	
		   public void setInputDataSource(String inputdatasource)
		   {
			   this.inputdatasource = inputdatasource;
		   }
		   public void setOutputDirectory(String outputdirectory)
		   {
			   this.outputdirectory = outputdirectory;
		   }
		   public void setOutputSuffix(String outputsuffix)
		   {
			   this.outputsuffix = outputsuffix;
		   }
		   
		   /**
		    * Read back through getArchiveDirectory; archive renames files into it.
		    */
		   public void setArchivedDirectory(String archivedirectory)
		   {
			   this.archivedirectory = archivedirectory;
		   }
		   
		   public String getInputDataSource()
		   {
			   return this.inputdatasource;
		   }
		   
		   public String getOutputDirectory()
		   {
			   return this.outputdirectory;
		   }
		   
		   public String getOutputSuffix()
		   {
			   return this.outputsuffix;
		   }
		   
		   public String getArchiveDirectory()
		   {
			   return this.archivedirectory;
		   }
}
