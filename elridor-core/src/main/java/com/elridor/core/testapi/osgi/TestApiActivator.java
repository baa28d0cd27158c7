package com.elridor.core.testapi.osgi;

import com.elridor.core.model.base.api.IRuntimeBrowserConfigurationService;
import com.elridor.core.model.ui.java.SeleniumLocalBrowserConfigurationService;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.commons.io.FileUtils;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Activator of the test API bundle: keeps the bundle context and registers the browser
 * configuration service that starts browsers on this machine.
 *
 * When the test API runs outside an OSGi container (a run started from Ant), the first
 * getContext() starts an OSGi framework in this process and activates the bundle in it.
 */
public class TestApiActivator implements BundleActivator
{
  private static BundleContext context;

  public static synchronized BundleContext getContext()
  {
    if (context == null) {
      try {
        File storage = Files.createTempDirectory("osgi-").toFile();
        Map<String, String> configuration = new HashMap<String, String>();
        configuration.put(Constants.FRAMEWORK_STORAGE, storage.getAbsolutePath());
        configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // The framework must not keep the process alive once the run is over
        configuration.put("osgi.framework.activeThreadType", "daemon");
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(configuration);
        // The framework writes its storage while it stops, so it must have stopped before the storage is deleted
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
          try {
            framework.stop();
            framework.waitForStop(0);
          } catch (Exception e) {
            // The storage is deleted all the same
          }
          FileUtils.deleteQuietly(storage);
        }));
        framework.start();
        new TestApiActivator().start(framework.getBundleContext());
      } catch (Exception e) {
        throw new IllegalStateException("Failed to start the OSGi framework", e);
      }
    }
    return context;
  }

  public void start(BundleContext bundleContext)
  {
    context = bundleContext;
    bundleContext.registerService(IRuntimeBrowserConfigurationService.class, new SeleniumLocalBrowserConfigurationService(), null);
  }

  public void stop(BundleContext bundleContext)
  {
    context = null;
  }
}
