package com.torvelio.tools.spacebrowser.benchmark;

/**
 * This class is used in order to obtain the options that are selected in the Benchmark GUI.
 */
public class BenchmarkGUIConfiguration {
	// Object types.
	public static final String VALUE_JAVA_SPACE 	= "JavaSpace";
	/**
	 * The object type decides which operation field applies: JavaSpace uses operationType, Map
	 * uses operationName.
	 */
	public static final String VALUE_MAP 			= "Map";
	// Operation types.
	public static final String VALUE_WRITE	 		= "Write";
	/**
	 * These constants are the values held in operationType for the JavaSpace object type.
	 */
	public static final String VALUE_READ 			= "Read";
	public static final String VALUE_TAKE 			= "Take";
	public static final String VALUE_WRITE_AND_READ = "WriteAndRead";
	public static final String VALUE_WRITE_AND_TAKE = "WriteAndTake";
	public static final String VALUE_WRITE_AND_NOTIFY = "WriteAndNotify";
	/**
	 * These constants are the values held in operationName for the Map object type.
	 */
	public static final String VALUE_PUT	 		= "Put";
	public static final String VALUE_GET		 	= "Get";
	public static final String VALUE_REMOVE 		= "Remove";
	public static final String VALUE_PUT_AND_GET 	= "PutAndGet";
	public static final String VALUE_PUT_AND_REMOVE = "PutAndRemove";
	// Transaction types.
	public static final String VALUE_NONE_TRANSACTION = "None";
	/**
	 * These constants are the values held in transactionType; commitFrequency only applies when it
	 * is not None.
	 */
	public static final String VALUE_EMBEDDED_TRANSACTION = "Embedded";
	/**
	 * A distributed transaction also needs distribTxnManagerURL to be set.
	 */
	public static final String VALUE_DISTRIBUTED_TRANSACTION = "Distributed";
	
	// The number of threads that run in parallel.
	private Integer threadsNumber; 
	// Iterations number for all threads together.
	private Integer iterationsNumber; 
	// The number of entries each operation writes into the Space.
	private Integer entrySize; 
	// Sampling rate for printing or writing into file.
	private Integer samplingRate; 
	// The number of batches into which all iterations will be divided.
	private Integer batchesNumber; 
	// Timeout of the Read and Take operations.
	private Integer ReadTakeTimeout;
	// If checked the created entry will not have a lease.
	private boolean isNoWriteLease; 
	// If checked the lease time will be forever. (if lease is not NONE)
	private boolean isForeverLease; 
	// Set the lease time of the entries.
	private Integer leaseTime; 
	// Check if Cluster is selected.
	private boolean isClusteredProxy; 
	// Check if showing the TPS of each thread.
	private boolean isDisplayThreadsThroughput; 
	// Clean the space.
	private boolean isCleanSpace; 
	// Operation type (JavaSpace).
	private String operationType; 
	// Operation type (Map).
	private String operationName; 
	// Flag that defines the Execution way (Sequentially or in Parallel).
	private boolean isParallelOperations; 
	// Number of repetitions to perform the same operation.
	private Integer repeatOperationsNumber; 
	// Transaction Type - NONE (No Transaction) , Embedded (Embedded Transaction) or Distributed (Distributed Transaction).
	private String transactionType; 
	// Number of iterations (operation execution) after which we make the commit or rollback operation.
	private Integer commitFrequency; 
	// Does the Cluster contains Local Cache
	private boolean isMasterLocalCache;
	// Type of the Local Cache (Get Mode, Put Mode, Get and Put Mode).
	private String masterLocalCacheType;
	// Save the statistics of the benchmark into a file.
	private boolean isSaveResultsToFile;
	// Name of the file that will contain the statistics of the benchmark.
	private String fileName;
	// Type of the space operations (JavaSpace or Map).
	private String objectType;
	// The IP:Port of the transaction manager (in case of Distributed Transactions).
	private String distribTxnManagerURL;
	
	/**
	 * All the numeric fields are boxed Integers and start as null until a setter runs, so callers
	 * that unbox them need them set first.
	 */
	public String getObjectType() {
		return objectType;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public Integer getBatchesNumber() {
		return batchesNumber;
	}
	public void setBatchesNumber(Integer batchesNumber) {
		this.batchesNumber = batchesNumber;
	}
	public Integer getCommitFrequency() {
		return commitFrequency;
	}
	public void setCommitFrequency(Integer commitFrequency) {
		this.commitFrequency = commitFrequency;
	}
	public Integer getEntrySize() {
		return entrySize;
	}
	public void setEntrySize(Integer entrySize) {
		this.entrySize = entrySize;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public boolean isCleanSpace() {
		return isCleanSpace;
	}
	public void setCleanSpace(boolean isCleanSpace) {
		this.isCleanSpace = isCleanSpace;
	}
	public boolean isClusteredProxy() {
		return isClusteredProxy;
	}
	public void setClusteredProxy(boolean isClusteredProxy) {
		this.isClusteredProxy = isClusteredProxy;
	}
	public boolean isDisplayThreadsThroughput() {
		return isDisplayThreadsThroughput;
	}
	public void setDisplayThreadsThroughput(boolean isDisplayThreadsThroughput) {
		this.isDisplayThreadsThroughput = isDisplayThreadsThroughput;
	}
	public boolean isForeverLease() {
		return isForeverLease;
	}
	public void setForeverLease(boolean isForeverLease) {
		this.isForeverLease = isForeverLease;
	}
	public boolean isMasterLocalCache() {
		return isMasterLocalCache;
	}
	public void setMasterLocalCache(boolean isMasterLocalCache) {
		this.isMasterLocalCache = isMasterLocalCache;
	}
	public boolean isNoWriteLease() {
		return isNoWriteLease;
	}
	public void setNoWriteLease(boolean isNoWriteLease) {
		this.isNoWriteLease = isNoWriteLease;
	}
	public boolean isParallelOperations() {
		return isParallelOperations;
	}
	public void setParallelOperations(boolean isParallelOperations) {
		this.isParallelOperations = isParallelOperations;
	}
	public boolean isSaveResultsToFile() {
		return isSaveResultsToFile;
	}
	public void setSaveResultsToFile(boolean isSaveResultsToFile) {
		this.isSaveResultsToFile = isSaveResultsToFile;
	}
	public Integer getIterationsNumber() {
		return iterationsNumber;
	}
	public void setIterationsNumber(Integer iterationsNumber) {
		this.iterationsNumber = iterationsNumber;
	}
	/**
	 * The lease time only takes effect when neither isNoWriteLease nor isForeverLease is set.
	 */
	public Integer getLeaseTime() {
		return leaseTime;
	}
	public void setLeaseTime(Integer leaseTime) {
		this.leaseTime = leaseTime;
	}
	public String getMasterLocalCacheType() {
		return masterLocalCacheType;
	}
	public void setMasterLocalCacheType(String masterLocalCacheType) {
		this.masterLocalCacheType = masterLocalCacheType;
	}
	public String getOperationName() {
		return operationName;
	}
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
	public String getOperationType() {
		return operationType;
	}
	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}
	/**
	 * The field starts with a capital letter, so the setter assigns it without a this prefix.
	 */
	public Integer getReadTakeTimeout() {
		return ReadTakeTimeout;
	}
	public void setReadTakeTimeout(Integer readTakeTimeout) {
		ReadTakeTimeout = readTakeTimeout;
	}
	public Integer getRepeatOperationsNumber() {
		return repeatOperationsNumber;
	}
	public void setRepeatOperationsNumber(Integer repeatOperationsNumber) {
		this.repeatOperationsNumber = repeatOperationsNumber;
	}
	public Integer getSamplingRate() {
		return samplingRate;
	}
	public void setSamplingRate(Integer samplingRate) {
		this.samplingRate = samplingRate;
	}
	public Integer getThreadsNumber() {
		return threadsNumber;
	}
	public void setThreadsNumber(Integer threadsNumber) {
		this.threadsNumber = threadsNumber;
	}
	public String getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
	public String getDistribTxnManagerURL() {
		return distribTxnManagerURL;
	}
	public void setDistribTxnManagerURL(String distribTxnManagerURL) {
		this.distribTxnManagerURL = distribTxnManagerURL;
	}
	
	
}
