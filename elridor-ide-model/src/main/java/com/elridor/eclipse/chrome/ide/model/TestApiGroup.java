/*
 * Groups TestApi objects under one group name with an exposure flag; the list can be replaced
 * whole or grown one entry at a time.
 */
package com.elridor.eclipse.chrome.ide.model;

import java.util.ArrayList;
import java.util.List;

public class TestApiGroup {
    private String groupName;
    private List<TestApi> testApis;
    private boolean exposedInTB;

    public String getGroupName() {
        return groupName;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public List<TestApi> getTestApis() {
        return testApis;
    }

    public void setTestApis(List<TestApi> testApis) {
        this.testApis = testApis;
    }

    public void addTestApi(TestApi testApi) {
         // Creates the list lazily, so getTestApis returns null until the first add or set.
         if(testApis == null) testApis = new ArrayList<>();
         this.testApis.add(testApi);
        
    }

    public boolean isExposedInTB() {
        return exposedInTB;
    }

    public void setExposedInTB(boolean exposedInTB) {
        this.exposedInTB = exposedInTB;
    }


}
