/* Stand-in for the benchmark example's listener type (not served by any registry); written from its callers. */
package com.torvelio.examples.benchmark;

/** Told about a benchmark run's failures and its end. */
public interface BenchmarkListener {

    void onError(String description, Throwable exc);

    void onStopTest();
}
