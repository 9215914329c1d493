/*
 * Builds a benchmark options form and a results log into the given panel, and on Start runs space
 * or map-style operations against a space from several threads, logging throughput. start reads
 * the form into a BenchmarkGUIConfiguration on the event thread and hands it to a BenchmarkRun on
 * a daemon thread. The run may clear the benchmark documents, look up a transaction manager and
 * register a notify listener, then splits the iterations across worker threads. Each worker calls
 * runOperation for each repeat of each iteration and commits every commit-frequency iterations.
 * The volatile _isStopped flag is shared by the Stop button, the workers and the runner; errors
 * and the end of a run go to the BenchmarkListener.
 */
package com.torvelio.tools.spacebrowser.benchmark;

import com.mileren.document.SpaceDocument;
import com.torvelio.core.IJSpace;
import com.torvelio.examples.benchmark.BenchmarkListener;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.WholeNumberField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;
import net.jini.core.transaction.server.TransactionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The benchmark of a space: builds its options form and result log into the given panel and, on
 * Start, runs the operations the form describes (a BenchmarkGUIConfiguration) against the space,
 * from several threads, reporting the throughput per batch. Errors and the end of a run go to the
 * BenchmarkListener, the space browser when there is one.
 */
public class GigaBenchmark {

	private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");

	/** type name of the documents the benchmark writes; its "id" property is the iteration key */
	static final String BENCHMARK_TYPE = "BenchmarkMessage";
	/**
	 * Operations offered for the Java space API; the operation combo starts with these and
	 * switches to MAP_OPERATIONS when the map API is picked.
	 */
	private static final String[] SPACE_OPERATIONS = { BenchmarkGUIConfiguration.VALUE_WRITE, BenchmarkGUIConfiguration.VALUE_READ,
			BenchmarkGUIConfiguration.VALUE_TAKE, BenchmarkGUIConfiguration.VALUE_WRITE_AND_READ,
			BenchmarkGUIConfiguration.VALUE_WRITE_AND_TAKE, BenchmarkGUIConfiguration.VALUE_WRITE_AND_NOTIFY };
	private static final String[] MAP_OPERATIONS = { BenchmarkGUIConfiguration.VALUE_PUT, BenchmarkGUIConfiguration.VALUE_GET,
			BenchmarkGUIConfiguration.VALUE_REMOVE, BenchmarkGUIConfiguration.VALUE_PUT_AND_GET,
			BenchmarkGUIConfiguration.VALUE_PUT_AND_REMOVE };
	/**
	 * Lease in milliseconds given to each transaction that createTransaction opens, distributed or
	 * embedded.
	 */
	private static final long TRANSACTION_LEASE = 60000;
	/**
	 * Local cache modes: Get serves and fills the cache on reads, Put fills it on writes, and Get
	 * and Put does both (see isLocalCache).
	 */
	private static final String LOCAL_CACHE_GET = "Get", LOCAL_CACHE_PUT = "Put", LOCAL_CACHE_GET_AND_PUT = "Get and Put";

	private final JFrame _parentFrame;
	private final BenchMarkPanel _panel;
	private final IJSpace _space;

	private final JComboBox<String> _objectTypeCombo = new JComboBox<String>(new String[] {
			BenchmarkGUIConfiguration.VALUE_JAVA_SPACE, BenchmarkGUIConfiguration.VALUE_MAP });
	private final JComboBox<String> _operationCombo = new JComboBox<String>(SPACE_OPERATIONS);
	/**
	 * Each number field refuses out-of-range values as they are typed, and an empty field reads as
	 * its minimum, so threads, batches and sampling rate are never below 1 and the divisions and
	 * modulos in runThreads and runThread never divide by zero.
	 */
	private final WholeNumberField _threadsField = numberField(1, 1, 200);
	private final WholeNumberField _iterationsField = numberField(10000, 1, Integer.MAX_VALUE);
	private final WholeNumberField _entrySizeField = numberField(100, 0, 10 * 1024 * 1024);
	private final WholeNumberField _batchesField = numberField(10, 1, 100000);
	private final WholeNumberField _samplingRateField = numberField(1000, 1, Integer.MAX_VALUE);
	private final WholeNumberField _repeatsField = numberField(1, 1, 1000);
	private final WholeNumberField _readTakeTimeoutField = numberField(0, 0, Integer.MAX_VALUE);
	private final JCheckBox _noWriteLeaseBox = new JCheckBox("No write lease");
	private final JCheckBox _foreverLeaseBox = new JCheckBox("Forever lease", true);
	private final WholeNumberField _leaseTimeField = numberField(60000, 1, Integer.MAX_VALUE);
	private final JComboBox<String> _transactionCombo = new JComboBox<String>(new String[] {
			BenchmarkGUIConfiguration.VALUE_NONE_TRANSACTION, BenchmarkGUIConfiguration.VALUE_EMBEDDED_TRANSACTION,
			BenchmarkGUIConfiguration.VALUE_DISTRIBUTED_TRANSACTION });
	private final WholeNumberField _commitFrequencyField = numberField(100, 1, Integer.MAX_VALUE);
	private final JTextField _txnManagerURLField = new JTextField("localhost:4174");
	private final JCheckBox _cleanSpaceBox = new JCheckBox("Clean space before the run", true);
	private final JCheckBox _threadsThroughputBox = new JCheckBox("Display the throughput of each thread");
	private final JCheckBox _parallelBox = new JCheckBox("Run combined operations in parallel");
	private final JCheckBox _localCacheBox = new JCheckBox("Local cache");
	private final JComboBox<String> _localCacheTypeCombo = new JComboBox<String>(new String[] {
			LOCAL_CACHE_GET, LOCAL_CACHE_PUT, LOCAL_CACHE_GET_AND_PUT });
	private final JCheckBox _saveToFileBox = new JCheckBox("Save results to file");
	private final JTextField _fileNameField = new JTextField("benchmark-results.txt");
	private final JButton _startButton = new JButton("Start");
	private final JButton _stopButton = new JButton("Stop");
	private final JTextArea _resultsArea = new JTextArea();

	/**
	 * True while no run is going. start sets it false; it becomes true again on Stop, on any
	 * failing worker and when the runner ends. Workers check it before every iteration, so Stop
	 * takes effect after each thread's current iteration.
	 */
	private volatile boolean _isStopped = true;
	/**
	 * Created lazily by getListener and used from the runner and worker threads.
	 */
	private BenchmarkListener _listener;

	public GigaBenchmark(JFrame parentFrame, BenchMarkPanel panel, IJSpace space, boolean isClusterView) {
		_parentFrame = parentFrame;
		_panel = panel;
		_space = space;
		initUI(isClusterView);
	}

	private static WholeNumberField numberField(int value, int min, int max) {
		WholeNumberField field = new WholeNumberField(true, min, max);
		field.setValue(value);
		field.setColumns(8);
		return field;
	}

	private void initUI(boolean isClusterView) {
		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createTitledBorder(isClusterView ? "Cluster Benchmark Options" : "Benchmark Options"));
		int row = 0;
		row = addRow(form, row, "API:", _objectTypeCombo);
		row = addRow(form, row, "Operation:", _operationCombo);
		row = addRow(form, row, "Threads:", _threadsField);
		row = addRow(form, row, "Iterations (all threads):", _iterationsField);
		row = addRow(form, row, "Repeats per iteration:", _repeatsField);
		row = addRow(form, row, "Entry payload (bytes):", _entrySizeField);
		row = addRow(form, row, "Batches:", _batchesField);
		row = addRow(form, row, "Sampling rate (iterations):", _samplingRateField);
		row = addRow(form, row, "Read/Take timeout (ms):", _readTakeTimeoutField);
		row = addRow(form, row, "Lease time (ms):", _leaseTimeField);
		row = addRow(form, row, null, _noWriteLeaseBox);
		row = addRow(form, row, null, _foreverLeaseBox);
		row = addRow(form, row, "Transaction:", _transactionCombo);
		row = addRow(form, row, "Commit frequency:", _commitFrequencyField);
		row = addRow(form, row, "Transaction manager (host:port):", _txnManagerURLField);
		row = addRow(form, row, null, _localCacheBox);
		row = addRow(form, row, "Local cache mode:", _localCacheTypeCombo);
		row = addRow(form, row, null, _cleanSpaceBox);
		row = addRow(form, row, null, _threadsThroughputBox);
		row = addRow(form, row, null, _parallelBox);
		row = addRow(form, row, null, _saveToFileBox);
		row = addRow(form, row, "File name:", _fileNameField);
		// An empty panel with vertical weight 1 in the last row takes the spare height, so the
		// option rows stay packed at the top.
		form.add(new JPanel(), new GridBagConstraints(0, row, 2, 1, 0, 1, GridBagConstraints.NORTH,
				GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

		// Switching API refills the operation list and enables the local cache option only for the
		// map API, the only one whose get and put use the cache.
		_objectTypeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean isMap = BenchmarkGUIConfiguration.VALUE_MAP.equals(_objectTypeCombo.getSelectedItem());
				_operationCombo.removeAllItems();
				for (String operation : isMap ? MAP_OPERATIONS : SPACE_OPERATIONS)
					_operationCombo.addItem(operation);
				_localCacheBox.setEnabled(isMap);
			}
		});
		// Disabled to match the initial Java space selection; the listener above only runs on a
		// later change.
		_localCacheBox.setEnabled(false);
		_startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				start();
			}
		});
		_stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only sets the flag. Workers see it at their next iteration, and the runner
				// re-enables Start once they have all ended.
				_isStopped = true;
			}
		});
		_stopButton.setEnabled(false);
		JButton clearButton = new JButton("Clear");
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_resultsArea.setText("");
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(_startButton);
		buttons.add(_stopButton);
		buttons.add(clearButton);

		_resultsArea.setEditable(false);
		_resultsArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JPanel resultsPanel = new JPanel(new BorderLayout());
		resultsPanel.setBorder(BorderFactory.createTitledBorder("Results"));
		resultsPanel.add(buttons, BorderLayout.NORTH);
		resultsPanel.add(new JScrollPane(_resultsArea), BorderLayout.CENTER);

		_panel.setLayout(new BorderLayout());
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(form), resultsPanel);
		// the options keep their width, the results get the rest
		splitPane.setDividerLocation(form.getPreferredSize().width + 25);
		_panel.add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Puts the label in column 0 and the component in column 1; without a label, the component
	 * spans both columns. Returns the next free row so that calls chain as in initUI.
	 */
	private static int addRow(JPanel form, int row, String label, JComponent component) {
		if (label != null)
			form.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
		form.add(component, new GridBagConstraints(label == null ? 0 : 1, row, label == null ? 2 : 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		return row + 1;
	}

	/**
	 * The options the form shows.
	 */
	BenchmarkGUIConfiguration getConfiguration() {
		BenchmarkGUIConfiguration config = new BenchmarkGUIConfiguration();
		config.setObjectType((String) _objectTypeCombo.getSelectedItem());
		// The map API stores its choice as an operation name and the space API as an operation
		// type; BenchmarkRun reads back the matching one.
		if (BenchmarkGUIConfiguration.VALUE_MAP.equals(config.getObjectType()))
			config.setOperationName((String) _operationCombo.getSelectedItem());
		else
			config.setOperationType((String) _operationCombo.getSelectedItem());
		config.setThreadsNumber(_threadsField.getValue());
		config.setIterationsNumber(_iterationsField.getValue());
		config.setRepeatOperationsNumber(_repeatsField.getValue());
		config.setEntrySize(_entrySizeField.getValue());
		config.setBatchesNumber(_batchesField.getValue());
		config.setSamplingRate(_samplingRateField.getValue());
		config.setReadTakeTimeout(_readTakeTimeoutField.getValue());
		config.setNoWriteLease(_noWriteLeaseBox.isSelected());
		config.setForeverLease(_foreverLeaseBox.isSelected());
		config.setLeaseTime(_leaseTimeField.getValue());
		config.setTransactionType((String) _transactionCombo.getSelectedItem());
		config.setCommitFrequency(_commitFrequencyField.getValue());
		config.setDistribTxnManagerURL(_txnManagerURLField.getText().trim());
		// Local cache counts only while the box is enabled, that is, while the map API is chosen,
		// even if the box stayed ticked after switching back.
		config.setMasterLocalCache(_localCacheBox.isEnabled() && _localCacheBox.isSelected());
		config.setMasterLocalCacheType((String) _localCacheTypeCombo.getSelectedItem());
		config.setCleanSpace(_cleanSpaceBox.isSelected());
		config.setDisplayThreadsThroughput(_threadsThroughputBox.isSelected());
		config.setParallelOperations(_parallelBox.isSelected());
		config.setSaveResultsToFile(_saveToFileBox.isSelected());
		config.setFileName(_fileNameField.getText().trim());
		return config;
	}

	/**
	 * Uses the space browser's instance when one exists. Otherwise it builds a fallback that logs
	 * each error and shows it in a dialog on the event thread, and does nothing at the end of a
	 * test.
	 */
	private BenchmarkListener getListener() {
		if (_listener == null) {
			_listener = SpaceBrowser.getInstance() != null ? SpaceBrowser.getInstance() : new BenchmarkListener() {
				public void onError(final String description, Throwable exc) {
					_logger.error(description, exc);
					final String message = description + ": " + exc;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(_parentFrame, message, "Benchmark", JOptionPane.ERROR_MESSAGE);
						}
					});
				}

				public void onStopTest() {
				}
			};
		}
		return _listener;
	}

	private void start() {
		// A space given to the constructor wins; otherwise the panel's active space is used, and
		// when there is none the error goes to the listener and nothing runs.
		final IJSpace space = _space != null ? _space : _panel.getActiveSpace();
		if (space == null) {
			getListener().onError("Benchmark", new IllegalStateException("No space to run the benchmark against"));
			return;
		}
		final BenchmarkGUIConfiguration config = getConfiguration();
		// The clustered proxy flag is set exactly when the space came from the panel rather than
		// the constructor.
		config.setClusteredProxy(_space == null);
		// The flag is cleared and the buttons switched before the runner starts, so a Stop click
		// made straight away is seen by the workers.
		_isStopped = false;
		_startButton.setEnabled(false);
		_stopButton.setEnabled(true);
		Thread runner = new Thread(new Runnable() {
			public void run() {
				try {
					new BenchmarkRun(space, config).run();
				} catch (Throwable t) {
					// Failures outside the workers land here: clearing, lookup, notify
					// registration or saving the file. Worker failures are reported by runThread
					// itself.
					getListener().onError("Benchmark of space " + space.getName() + " failed", t);
				} finally {
					// Runs on success, failure or stop: the flag is reset, the buttons are
					// restored on the event thread, and the listener is told the test ended.
					_isStopped = true;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							_startButton.setEnabled(true);
							_stopButton.setEnabled(false);
						}
					});
					getListener().onStopTest();
				}
			}
		}, "GS-UI-benchmark");
		// Daemon, so a run in progress does not keep the JVM alive.
		runner.setDaemon(true);
		runner.start();
	}

	/**
	 * Appends one line to the results area on the event thread, so it can be called from any
	 * thread.
	 */
	private void print(final String line) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_resultsArea.append(line + "\n");
			}
		});
	}

	/**
	 * One run of the benchmark with a fixed configuration.
	 */
	private class BenchmarkRun {
		private final IJSpace _space;
		private final BenchmarkGUIConfiguration _config;
		private final boolean _isMap;
		private final String _operation;
		private final byte[] _payload;
		/**
		 * FOREVER when either no write lease or forever lease is ticked, otherwise the configured
		 * time in ms. Example: both unticked with 60000 gives every write a one-minute lease.
		 */
		private final long _lease;
		/**
		 * Shared by all worker threads, hence a concurrent map; it lives only for this run.
		 */
		private final Map<Object, Object> _localCache = new ConcurrentHashMap<Object, Object>();
		private final AtomicLong _notifications = new AtomicLong();
		/**
		 * Every reported line, kept for the results file; report is synchronized because workers
		 * append to it concurrently.
		 */
		private final StringBuilder _report = new StringBuilder();
		private final boolean _isTransactional;
		/**
		 * Set only for a distributed transaction; while it is null, createTransaction uses the
		 * space's own transactions.
		 */
		private TransactionManager _transactionManager;

		BenchmarkRun(IJSpace space, BenchmarkGUIConfiguration config) {
			_space = space;
			_config = config;
			_isMap = BenchmarkGUIConfiguration.VALUE_MAP.equals(config.getObjectType());
			_operation = _isMap ? config.getOperationName() : config.getOperationType();
			_payload = new byte[config.getEntrySize()];
			_lease = config.isNoWriteLease() || config.isForeverLease() ? Lease.FOREVER : config.getLeaseTime();
			_isTransactional = !BenchmarkGUIConfiguration.VALUE_NONE_TRANSACTION.equals(config.getTransactionType());
		}

		private synchronized void report(String line) {
			_report.append(line).append('\n');
			print(line);
		}

		void run() throws Exception {
			report("=== " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + _config.getObjectType()
					+ " " + _operation + " on space " + _space.getName() + ": " + _config.getThreadsNumber() + " threads, "
					+ _config.getIterationsNumber() + " iterations, transaction " + _config.getTransactionType());
			// Removes the documents matching an empty BenchmarkMessage template, outside any
			// transaction, before any thread starts.
			if (_config.isCleanSpace())
				_space.clear(new SpaceDocument(BENCHMARK_TYPE), null);
			if (BenchmarkGUIConfiguration.VALUE_DISTRIBUTED_TRANSACTION.equals(_config.getTransactionType()))
				_transactionManager = findTransactionManager();

			EventRegistration registration = null;
			RemoteEventListener eventListener = null;
			if (BenchmarkGUIConfiguration.VALUE_WRITE_AND_NOTIFY.equals(_operation)) {
				eventListener = new RemoteEventListener() {
					public void notify(RemoteEvent event) {
						_notifications.incrementAndGet();
					}
				};
				// Exported on an anonymous port so the space can call it remotely; it is
				// unexported in the finally block once the threads end.
				UnicastRemoteObject.exportObject(eventListener, 0);
				// An empty template of the benchmark type with a forever lease; each notification
				// only increments the counter, which is reported after the threads finish.
				registration = _space.notify(new SpaceDocument(BENCHMARK_TYPE), null, eventListener, Lease.FOREVER, null);
			}
			try {
				runThreads();
			} finally {
				if (registration != null) {
					try {
						registration.getLease().cancel();
					} catch (Exception e) {
						_logger.debug(e.toString(), e);
					}
					report("Notifications received: " + _notifications.get());
				}
				if (eventListener != null)
					UnicastRemoteObject.unexportObject(eventListener, true);
			}
			if (_config.isSaveResultsToFile()) {
				// Opened in append mode, so successive runs accumulate in the same file; this
				// run's whole report is written at once.
				try (FileWriter writer = new FileWriter(_config.getFileName(), true)) {
					writer.write(_report.toString());
				}
			}
		}

		/**
		 * The manager registered with the lookup service at the configured host:port.
		 */
		private TransactionManager findTransactionManager() throws Exception {
			String locator = _config.getDistribTxnManagerURL();
			Object manager = new LookupLocator(locator.startsWith("jini://") ? locator : "jini://" + locator).getRegistrar()
					.lookup(new ServiceTemplate(null, new Class[] { TransactionManager.class }, null));
			if (manager == null)
				throw new IllegalStateException("No transaction manager is registered with the lookup service at " + locator);
			return (TransactionManager) manager;
		}

		/**
		 * A new transaction of the distributed manager, or of the space's own (embedded) one.
		 */
		private Transaction createTransaction() throws Exception {
			// Either path returns the Transaction from the created wrapper, leased for
			// TRANSACTION_LEASE ms.
			return _transactionManager != null ? TransactionFactory.create(_transactionManager, TRANSACTION_LEASE).transaction
					: _space.createTransaction(TRANSACTION_LEASE).transaction;
		}

		private void runThreads() throws InterruptedException {
			int threadsNumber = _config.getThreadsNumber();
			// Example: 10000 iterations, 3 threads and 10 batches give 3333 iterations per thread
			// and a batch size of 333. max(1, ...) keeps the batch size above zero when batches
			// exceed iterations, which the modulo in runThread needs.
			final int iterationsPerThread = Math.max(1, _config.getIterationsNumber() / threadsNumber);
			final int batchSize = Math.max(1, iterationsPerThread / _config.getBatchesNumber());
			// Sum of every worker's return value.
			final AtomicLong totalOperations = new AtomicLong();
			Thread[] threads = new Thread[threadsNumber];
			long startTime = System.currentTimeMillis();
			for (int t = 0; t < threadsNumber; t++) {
				final int threadIndex = t;
				// the first (iterations % threads) threads run one more, so every iteration is run
				final int threadIterations = _config.getIterationsNumber() / threadsNumber
						+ (t < _config.getIterationsNumber() % threadsNumber ? 1 : 0);
				threads[t] = new Thread(new Runnable() {
					public void run() {
						totalOperations.addAndGet(runThread(threadIndex, threadIterations, batchSize));
					}
				}, "GS-UI-benchmark-" + t);
				threads[t].start();
			}
			// Waits for every worker, so the total covers all of them, stopped ones included.
			for (Thread thread : threads)
				thread.join();
			// At least 1 ms so the rate cannot divide by zero. Example: 20000 operations in 4000
			// ms give 5000 operations/sec.
			long duration = Math.max(1, System.currentTimeMillis() - startTime);
			report("Total: " + totalOperations.get() + " operations in " + duration + " ms, "
					+ (totalOperations.get() * 1000 / duration) + " operations/sec" + (_isStopped ? " (stopped)" : ""));
		}

		/**
		 * Runs one thread's share of the iterations; returns the number of operations done.
		 */
		private long runThread(int threadIndex, int iterations, int batchSize) {
			long operations = 0, batchOperations = 0;
			long batchStart = System.currentTimeMillis();
			Transaction transaction = null;
			int uncommitted = 0;
			try {
				// The shared flag is read before each iteration, so Stop or another thread's
				// failure also ends this loop.
				for (int i = 0; i < iterations && !_isStopped; i++) {
					// A transaction is opened lazily at the start of an iteration and reused until
					// commit frequency iterations have been counted.
					if (_isTransactional && transaction == null)
						transaction = createTransaction();
					// Keys are unique per thread and iteration (thread 2, iteration 7 uses 2_7),
					// so threads never share a document, and separate runs with the same thread
					// count reuse the same keys.
					Object key = threadIndex + "_" + i;
					for (int r = 0; r < _config.getRepeatOperationsNumber(); r++) {
						int done = runOperation(key, transaction);
						operations += done;
						batchOperations += done;
					}
					// Counts iterations, not operations: a frequency of 100 commits after
					// iterations 100, 200 and so on, and the remainder is committed after the
					// loop.
					if (transaction != null && ++uncommitted >= _config.getCommitFrequency()) {
						transaction.commit();
						transaction = null;
						uncommitted = 0;
					}
					// the first thread speaks for all unless each thread's throughput is asked for
					boolean isReporting = _config.isDisplayThreadsThroughput() || threadIndex == 0;
					// Progress lines come every samplingRate iterations, counted per thread.
					if ((i + 1) % _config.getSamplingRate() == 0 && isReporting)
						report("Thread " + threadIndex + ": " + (i + 1) + " of " + iterations + " iterations");
					// Batch throughput uses only the operations since the last batch boundary,
					// then both counters restart; iterations past the last full batch are never
					// reported as a batch.
					if ((i + 1) % batchSize == 0) {
						long duration = Math.max(1, System.currentTimeMillis() - batchStart);
						if (isReporting)
							report("Thread " + threadIndex + " batch " + ((i + 1) / batchSize) + ": "
									+ (batchOperations * 1000 / duration) + " operations/sec");
						batchOperations = 0;
						batchStart = System.currentTimeMillis();
					}
				}
				// Commits the last, partial group of iterations.
				if (transaction != null)
					transaction.commit();
			} catch (Exception e) {
				// Any failure stops all threads through the shared flag and aborts the open
				// transaction; an abort failure is only logged, so the original error still
				// reaches the listener.
				_isStopped = true;
				if (transaction != null) {
					try {
						transaction.abort();
					} catch (Exception abortException) {
						_logger.debug(abortException.toString(), abortException);
					}
				}
				getListener().onError("Benchmark thread " + threadIndex + " failed on space " + _space.getName(), e);
			}
			// After a failure this still returns the operations counted so far, and they go into
			// the total.
			return operations;
		}

		private SpaceDocument entry(Object key) {
			SpaceDocument document = new SpaceDocument(BENCHMARK_TYPE);
			document.setProperty("id", key);
			// The same payload array, entry size bytes long, is written with every document.
			document.setProperty("payload", _payload);
			return document;
		}

		/**
		 * Matches by id only, so read and take find the document written for that key.
		 */
		private SpaceDocument template(Object key) {
			SpaceDocument document = new SpaceDocument(BENCHMARK_TYPE);
			document.setProperty("id", key);
			return document;
		}

		/**
		 * @return the number of space operations made
		 */
		private int runOperation(final Object key, final Transaction txn) throws Exception {
			// Timeout in ms for read and take; 0 means they do not wait.
			long timeout = _config.getReadTakeTimeout();
			// The return value counts operations for throughput: combined operations count 2, even
			// though put also makes a take.
			switch (_operation) {
				case BenchmarkGUIConfiguration.VALUE_WRITE:
				case BenchmarkGUIConfiguration.VALUE_WRITE_AND_NOTIFY:
					_space.write(entry(key), txn, _lease);
					return 1;
				case BenchmarkGUIConfiguration.VALUE_READ:
					_space.read(template(key), txn, timeout);
					return 1;
				case BenchmarkGUIConfiguration.VALUE_TAKE:
					_space.take(template(key), txn, timeout);
					return 1;
				case BenchmarkGUIConfiguration.VALUE_WRITE_AND_READ:
				case BenchmarkGUIConfiguration.VALUE_WRITE_AND_TAKE:
					final boolean isTake = BenchmarkGUIConfiguration.VALUE_WRITE_AND_TAKE.equals(_operation);
					// Parallel mode applies only to write-and-read: the write runs on a new thread
					// while this thread reads, then is joined. Write-and-take always runs in
					// sequence.
					if (_config.isParallelOperations() && !isTake) {
						// the read runs beside the write and may miss the entry
						Thread writer = new Thread(new Runnable() {
							public void run() {
								try {
									_space.write(entry(key), txn, _lease);
								} catch (Exception e) {
									// A failed parallel write is reported but does not stop the
									// run, unlike exceptions thrown from this method.
									getListener().onError("Benchmark write failed", e);
								}
							}
						});
						writer.start();
						_space.read(template(key), txn, timeout);
						writer.join();
					} else {
						_space.write(entry(key), txn, _lease);
						if (isTake)
							_space.take(template(key), txn, timeout);
						else
							_space.read(template(key), txn, timeout);
					}
					return 2;
				case BenchmarkGUIConfiguration.VALUE_PUT:
					put(key, txn);
					return 1;
				case BenchmarkGUIConfiguration.VALUE_GET:
					get(key, txn, timeout);
					return 1;
				case BenchmarkGUIConfiguration.VALUE_REMOVE:
					remove(key, txn, timeout);
					return 1;
				case BenchmarkGUIConfiguration.VALUE_PUT_AND_GET:
					put(key, txn);
					get(key, txn, timeout);
					return 2;
				case BenchmarkGUIConfiguration.VALUE_PUT_AND_REMOVE:
					put(key, txn);
					remove(key, txn, timeout);
					return 2;
				default:
					throw new IllegalArgumentException("Unknown benchmark operation " + _operation);
			}
		}

		/**
		 * True when local caching is on and its mode is either the given one or Get and Put.
		 * Example: with mode Put, put fills the cache but get never uses it.
		 */
		private boolean isLocalCache(String mode) {
			return _config.isMasterLocalCache()
					&& (mode.equals(_config.getMasterLocalCacheType()) || LOCAL_CACHE_GET_AND_PUT.equals(_config.getMasterLocalCacheType()));
		}

		/** Map put: the old value of the key is taken and the new one written. */
		private void put(Object key, Transaction txn) throws Exception {
			// Taking with no wait removes any earlier value for the key before the write, so the
			// key keeps one document; when none exists, the take finds nothing and the write
			// proceeds.
			_space.take(template(key), txn, 0);
			_space.write(entry(key), txn, _lease);
			if (isLocalCache(LOCAL_CACHE_PUT))
				_localCache.put(key, _payload);
		}

		private void get(Object key, Transaction txn, long timeout) throws Exception {
			boolean isCached = isLocalCache(LOCAL_CACHE_GET);
			// A cached key answers the get without touching the space; only a value actually found
			// is cached.
			if (isCached && _localCache.containsKey(key))
				return;
			Object value = _space.read(template(key), txn, timeout);
			if (isCached && value != null)
				_localCache.put(key, value);
		}

		private void remove(Object key, Transaction txn, long timeout) throws Exception {
			// The local entry is dropped first whatever the cache mode, so a later get goes to the
			// space.
			_localCache.remove(key);
			_space.take(template(key), txn, timeout);
		}
	}
}
