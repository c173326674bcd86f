/*
 * Boots a service process. The constructor builds a Guice injector from the given modules plus
 * CoreModule, runs the singletons' @WhenReady methods, then keeps a thread waiting until close()
 * counts the stopped latch down. CoreModule adds default bindings only for keys the given modules
 * left unbound, so those modules can replace them. Client proxies for @ServiceName interfaces come
 * from a ClientResourceFactory made on first need. close(), explicit or from the shutdown hook,
 * closes that factory and the Closeable singletons, with the Curator component last.
 */
package com.ixsadex.apollo.service;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Supplier;
import com.google.inject.AbstractModule;
import com.google.inject.Binding;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.spi.Element;
import com.google.inject.spi.Elements;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;
import com.ixsadex.apollo.client.ClientResourceFactory;
import com.ixsadex.apollo.common.Constants;
import com.ixsadex.apollo.common.JerseyClientFactory;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.common.util.ClassFinder;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;
import com.netflix.governator.annotations.Configuration;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.curator.x.discovery.strategies.RoundRobinStrategy;
import org.apache.curator.x.discovery.strategies.StickyStrategy;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts a service process from Guice modules: binds every @AutoBindSingleton class under
 * com.ixsadex that the modules do not bind themselves, fills the @Configuration Supplier fields
 * of what it injects from the ConfigurationComponent, then calls each singleton's @WhenReady
 * methods with injected arguments (a @ServiceName client interface argument is a proxy for that
 * service, found in discovery).
 */
public class CLIMain implements Closeable {
  private static final Logger log = LoggerFactory.getLogger(CLIMain.class);
  private static final String PACKAGE = "com.ixsadex";

  protected final Injector injector;
  private ClientResourceFactory clientFactory;
  /**
   * Counted down once by close(); the keep-alive thread waits on it, and the shutdown hook reads
   * it to tell whether close() already ran.
   */
  private final java.util.concurrent.CountDownLatch stopped = new java.util.concurrent.CountDownLatch(1);

  public CLIMain(List<? extends Module> modules) throws Exception {
    // Keys the given modules bind themselves; CoreModule skips them, since Guice rejects a key
    // bound twice when the injector is created.
    Set<Key<?>> bound = new HashSet<>();
    for (Element element : Elements.getElements(modules)) {
      if (element instanceof Binding) {
        bound.add(((Binding<?>) element).getKey());
      }
    }
    List<Module> all = new ArrayList<>(modules);
    all.add(new CoreModule(bound));
    injector = Guice.createInjector(all);
    // Runs before the keep-alive thread and the hook exist, so if a @WhenReady method throws, the
    // constructor throws and nothing keeps the process up.
    runWhenReady();
    // The components' own threads (Curator's, Akka's) are daemons: this one keeps the process up until close().
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          stopped.await();
        } catch (InterruptedException e) {
          // ends the wait
        }
      }
    }, "cli-main").start();
    // Closes the components when the process ends (e.g. on SIGTERM), unless close() came first.
    Runtime.getRuntime().addShutdownHook(new Thread("cli-main-close") {
      @Override
      public void run() {
        // Same lock as close(), so once close() has counted the latch down, the hook does not
        // close again.
        synchronized (CLIMain.this) {
          if (stopped.getCount() > 0) {
            try {
              close();
            } catch (IOException e) {
              log.warn("Error closing components", e);
            }
          }
        }
      }
    });
  }

  public Injector getInjector() {
    return injector;
  }

  /**
   * Calls the @WhenReady methods of the singletons, in binding order.
   */
  private void runWhenReady() throws Exception {
    Set<Object> done = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());
    for (Binding<?> binding : new ArrayList<>(injector.getAllBindings().values())) {
      Class<?> raw = binding.getKey().getTypeLiteral().getRawType();
      // Skips non-singletons, Guice's own bindings such as Injector, and classes without
      // @WhenReady; checking the class calls get(), so lazy singletons are created here.
      if (!Scopes.isSingleton(binding) || raw.getName().startsWith("com.google.inject")
          || !hasWhenReady(binding.getProvider().get().getClass())) {
        continue;
      }
      Object instance = binding.getProvider().get();
      // Identity set: an instance bound under several keys, e.g. its class and its base class, has
      // its methods called only once.
      if (done.add(instance)) {
        // getMethods sees only public methods, inherited ones included, in the order reflection
        // returns them.
        for (Method method : instance.getClass().getMethods()) {
          if (method.isAnnotationPresent(WhenReady.class)) {
            invoke(instance, method);
          }
        }
      }
    }
  }

  private static boolean hasWhenReady(Class<?> cls) {
    for (Method method : cls.getMethods()) {
      if (method.isAnnotationPresent(WhenReady.class)) {
        return true;
      }
    }
    return false;
  }

  private void invoke(Object instance, Method method) throws Exception {
    Class<?>[] types = method.getParameterTypes();
    Type[] generic = method.getGenericParameterTypes();
    Object[] args = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      // Built from the generic type, so a Set<T> parameter resolves to the multibinder set for T.
      Key<?> key = Key.get(generic[i]);
      // Only an interface marked @ServiceName with no binding becomes a discovery-backed client
      // proxy; anything else comes from the injector, which may create it just in time.
      if (injector.getExistingBinding(key) == null && types[i].isInterface() && types[i].isAnnotationPresent(ServiceName.class)) {
        args[i] = clientFactory().newResource(types[i]);
      } else {
        args[i] = injector.getInstance(key);
      }
    }
    log.info("Calling {}.{}", instance.getClass().getSimpleName(), method.getName());
    try {
      method.invoke(instance, args);
    } catch (InvocationTargetException e) {
      // Unwraps the method's own exception so callers see it directly; an Error is wrapped with
      // the method's name.
      Throwable cause = e.getCause();
      if (cause instanceof Exception) {
        throw (Exception) cause;
      }
      throw new Exception("@WhenReady " + method + " failed", cause);
    }
  }

  /**
   * Created on first use under the instance lock, so a process that never needs a client proxy
   * never builds one; it reuses CuratorComponent's client and namespace.
   */
  private synchronized ClientResourceFactory clientFactory() {
    if (clientFactory == null) {
      CuratorComponent curator = injector.getInstance(CuratorComponent.class);
      // StickyStrategy keeps returning the same instance while it is listed, and uses round robin
      // to pick the first instance and any replacement.
      clientFactory = new ClientResourceFactory(curator.get(), curator.getNamespace(), Constants.DEFAULT_CURATOR_SERVICES_PATH,
          new StickyStrategy<>(new RoundRobinStrategy<ResourceDescriptor>()),
          JerseyClientFactory.create(injector.getInstance(MetricRegistry.class), injector.getInstance(ObjectMapper.class)));
    }
    return clientFactory;
  }

  /**
   * Closes the client factory and every Closeable singleton, last bound first and the ZooKeeper
   * client, which the others (e.g. the service registry) use to unregister, last.
   */
  @Override
  public synchronized void close() throws IOException {
    stopped.countDown();
    if (clientFactory != null) {
      clientFactory.close();
    }
    List<Object> closeables = new ArrayList<>();
    for (Binding<?> binding : injector.getAllBindings().values()) {
      // Selected by the binding's key type, so a Closeable singleton bound only under a
      // non-Closeable key is not closed here.
      if (Scopes.isSingleton(binding) && Closeable.class.isAssignableFrom(binding.getKey().getTypeLiteral().getRawType())) {
        Object instance = binding.getProvider().get();
        // contains skips an instance reached through a second key; this CLIMain is skipped in case
        // it is bound.
        if (!closeables.contains(instance) && instance != this) {
          // Other instances go to the front, which reverses binding order, while a
          // CuratorComponent goes to the current end and stays behind everything added later: A,
          // then Curator C, then B gives [B, A, C].
          closeables.add(instance instanceof CuratorComponent ? closeables.size() : 0, instance);
        }
      }
    }
    for (Object closeable : closeables) {
      // Each failure is logged and the rest are still closed.
      try {
        ((Closeable) closeable).close();
      } catch (IOException | RuntimeException e) {
        log.warn("Error closing " + closeable, e);
      }
    }
  }

  /**
   * The bindings every service gets: the shared ObjectMapper and MetricRegistry, the
   * @AutoBindSingleton classes and the @Configuration fields.
   */
  private static class CoreModule extends AbstractModule {
    private final Set<Key<?>> bound;

    CoreModule(Set<Key<?>> bound) {
      this.bound = bound;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void configure() {
      // Defaults only; a module that binds ObjectMapper or MetricRegistry keeps its own.
      if (!bound.contains(Key.get(ObjectMapper.class))) {
        bind(ObjectMapper.class).toInstance(ObjectMapperFactory.create());
      }
      if (!bound.contains(Key.get(MetricRegistry.class))) {
        bind(MetricRegistry.class).toInstance(new MetricRegistry());
      }
      for (Class<?> cls : ClassFinder.find(PACKAGE)) {
        AutoBindSingleton auto = cls.getAnnotation(AutoBindSingleton.class);
        if (auto == null || bound.contains(Key.get(cls)) || Modifier.isAbstract(cls.getModifiers())) {
          continue;
        }
        // Void.class and AutoBindSingleton.class are the annotation's unset markers; baseClass is
        // preferred over value, and with neither set the class is bound only as itself.
        Class base = auto.baseClass() != AutoBindSingleton.class && auto.baseClass() != Void.class ? auto.baseClass()
            : auto.value() != AutoBindSingleton.class && auto.value() != Void.class ? auto.value() : null;
        if (auto.eager()) {
          // Eager singletons are built while the injector is created, before runWhenReady; the
          // others on first request.
          bind(cls).asEagerSingleton();
        } else {
          bind(cls).in(Scopes.SINGLETON);
        }
        if (base != null) {
          if (auto.multiple()) {
            // With multiple, each such class joins the Set<base> multibinding; otherwise base is
            // bound to this one class, so two non-multiple classes with the same base bind it
            // twice and injector creation fails.
            Multibinder.newSetBinder(binder(), base).addBinding().to(cls);
          } else if (!bound.contains(Key.get(base))) {
            bind(base).to(cls);
          }
        }
      }
      // A provider, because ConfigurationComponent can only be looked up once the injector exists;
      // it is resolved in afterInjection.
      final Provider<ConfigurationComponent> config = getProvider(ConfigurationComponent.class);
      bindListener(Matchers.any(), new TypeListener() {
        @Override
        public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter) {
          final List<Field> fields = new ArrayList<>();
          // Collects @Configuration fields of exactly type Supplier from the class and its
          // superclasses, made accessible so private fields can be set.
          for (Class<?> c = type.getRawType(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
              if (field.isAnnotationPresent(Configuration.class) && field.getType() == Supplier.class) {
                field.setAccessible(true);
                fields.add(field);
              }
            }
          }
          if (!fields.isEmpty()) {
            // Runs after Guice's member injection, by which time the field's initial Supplier is
            // in place to serve as the fallback.
            encounter.register(new InjectionListener<I>() {
              @Override
              public void afterInjection(I injectee) {
                for (Field field : fields) {
                  bindConfiguration(injectee, field, config.get());
                }
              }
            });
          }
        }
      });
    }
  }

  /**
   * Replaces the field's Supplier by one that reads the configuration key each time, falling back
   * to the value of the Supplier it replaces.
   */
  private static void bindConfiguration(Object target, Field field, final ConfigurationComponent config) {
    try {
      // e.g. @Configuration("x.timeout") Supplier<Integer> with an initial Supplier of 30 gives 30
      // while the key is absent, and 45 once the key is set to 45.
      final String key = field.getAnnotation(Configuration.class).value();
      final Supplier<?> fallback = (Supplier<?>) field.get(target);
      Type type = field.getGenericType();
      // The type argument picks the conversion; a raw Supplier reads the value as a String.
      final Class<?> valueType = type instanceof ParameterizedType
          ? (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0] : String.class;
      field.set(target, new Supplier<Object>() {
        @Override
        public Object get() {
          // Looked up on every get(), so each call sees the configuration as it is at that moment.
          org.apache.commons.configuration.Configuration cfg = config.getConfiguration();
          if (!cfg.containsKey(key)) {
            // A field that started null has no fallback, so get() then returns null.
            return fallback == null ? null : fallback.get();
          }
          if (valueType == Integer.class) {
            return cfg.getInteger(key, null);
          } else if (valueType == Long.class) {
            return cfg.getLong(key, null);
          } else if (valueType == Boolean.class) {
            return cfg.getBoolean(key, null);
          } else if (valueType == Double.class) {
            return cfg.getDouble(key, null);
          }
          // Any other type argument, e.g. Float, gets the value as a String.
          return cfg.getString(key);
        }
      });
    } catch (IllegalAccessException e) {
      // Wrapped unchecked, since afterInjection cannot throw checked exceptions.
      throw new IllegalStateException("Unable to set @Configuration field " + field, e);
    }
  }
}
