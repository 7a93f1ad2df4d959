/*
 * Builds the presenter for ProcessorService by assembling a chain from the bottom up. The chain
 * runs from a VideoTaskManager on the service context, to a CommandProcessor around it, to a
 * CommandQueueImpl around that. The module then yields a CommandQueue, and the presenter is built
 * from the queue and the SettingStore. The chain comes from nested calls starting at
 * processorFactory, so each inject call creates a fresh chain and nothing is kept between calls.
 * The Builder needs both a ServiceModule and an AppComponent.
 */
package company.brother.reversevideo.injection;

import company.brother.reversevideo.di.provider.ServiceContextFactory;
import company.brother.reversevideo.di.provider.ServiceFactory;
import company.brother.reversevideo.di.provider.ServiceCommandProcessorFactory;
import company.brother.reversevideo.di.provider.ServiceModule;
import company.brother.reversevideo.di.provider.ServiceCommandQueueFactory;
import company.brother.reversevideo.externallib.VideoTaskManager;
import company.brother.reversevideo.features.service.ProcessorContract;
import company.brother.reversevideo.features.service.ProcessorInjector;
import company.brother.reversevideo.features.service.ProcessorPresenterImpl;
import company.brother.reversevideo.features.service.ProcessorService;
import company.brother.reversevideo.task.command.CommandProcessor;
import company.brother.reversevideo.task.command.CommandQueue;
import company.brother.reversevideo.task.command.CommandQueueImpl;
import dagger.internal.Preconditions;

public final class ServiceInjectorImpl implements ServiceInjector {

  /**
   * Supplies the context for VideoTaskManager and is passed to every factory in the command chain.
   */
  private ServiceModule serviceModule;

  private AppComponent dependencies;

  private ServiceInjectorImpl(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.serviceModule = builder.serviceModule;

    this.dependencies = builder.dependencies;
  }

  private VideoTaskManager provideExternalLib() {
    // Creates a new VideoTaskManager on every call, using the context that ServiceContextFactory
    // takes from the module.
    return new VideoTaskManager(ServiceContextFactory.provideContext(serviceModule));
  }

  private ProcessorService injectProcessorService(ProcessorService instance) {
    ProcessorInjector.bindPresenter(instance, processorFactory());
    return instance;
  }

  private CommandProcessor commandProcessor() {
    return ServiceCommandProcessorFactory.provideCommandProcessor(serviceModule, provideExternalLib());
  }

  private CommandQueueImpl commandQueueImpl() {
    // Wraps the processor from commandProcessor. commandQueue then passes this object to the
    // module's factory.
    return new CommandQueueImpl(commandProcessor());
  }

  private CommandQueue commandQueue() {
    return ServiceCommandQueueFactory.provideCommandQueue(serviceModule, commandQueueImpl());
  }

  private ProcessorPresenterImpl<ProcessorContract.ProcessorView> processorPresenter() {
    // Arguments evaluate left to right, so the whole command chain is built before settingStore()
    // is called. A null store therefore throws NullPointerException only after that chain exists.
    return new ProcessorPresenterImpl<ProcessorContract.ProcessorView>(
        commandQueue(),
        Preconditions.checkNotNull(
            dependencies.settingStore(),
            "Cannot return null from a non-@Nullable component method"));
  }

  private ProcessorContract.ProcessorPresenter<ProcessorContract.ProcessorView> processorFactory() {
    // ServiceFactory receives the concrete presenter along with the module. Its return value is
    // what ProcessorInjector binds to the service.
    return ServiceFactory.provideProcessorPresenter(serviceModule, processorPresenter());
  }

  @Override
  public void inject(ProcessorService service) {
    injectProcessorService(service);
  }

  public static final class Builder {

    private ServiceModule serviceModule;

    private AppComponent dependencies;

    private Builder() {}

    /**
     * serviceModule is checked before dependencies, so the message names ServiceModule when both
     * are missing.
     */
    public ServiceInjector build() {
      if (serviceModule == null) {
        throw new IllegalStateException(
            ServiceModule.class.getCanonicalName() + " must be set");
      }
      if (dependencies == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new ServiceInjectorImpl(this);
    }

    public Builder dependencies(AppComponent dependencies) {
      this.dependencies = Preconditions.checkNotNull(dependencies);
      return this;
    }

    public Builder serviceModule(ServiceModule serviceModule) {
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }
  }
}
