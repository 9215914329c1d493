package com.torvelio.tools.spacebrowser;

import org.junit.Test;

public class ExploreTest {
    @Test
    public void explore() throws Exception {
        BrowserFixture.console();
        BrowserFixture.deploy("mySpace", "-property", "space", "gs.space.url.arg.schema=default", "-cluster", "total_members=1");
        BrowserFixture.deploy("clu", "-cluster", "total_members=2,1");
        BrowserFixture.waitForSpace("mySpace", "mySpace");
        Thread.sleep(8000);
        BrowserFixture.labels().forEach(System.out::println);
    }
}
