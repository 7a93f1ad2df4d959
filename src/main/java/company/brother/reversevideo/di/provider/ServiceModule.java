/*
 * Dagger module for the graph built around a Service. It binds Context to the service itself and
 * maps the command queue, command processor and processor presenter types to the implementations
 * the graph passes in. Every provider method other than provideContext returns its argument
 * unchanged.
 */
package company.brother.reversevideo.di.provider;

import android.app.Service;
import android.content.Context;

import company.brother.reversevideo.task.command.CommandProcessor;
import company.brother.reversevideo.task.command.CommandQueue;
import company.brother.reversevideo.task.command.CommandQueueImpl;
import company.brother.reversevideo.externallib.VideoTaskManager;
import company.brother.reversevideo.features.service.ProcessorContract.ProcessorPresenter;
import company.brother.reversevideo.features.service.ProcessorContract.ProcessorView;
import company.brother.reversevideo.features.service.ProcessorPresenterImpl;
import dagger.Module;
import dagger.Provides;

@Module
public class ServiceModule {
    private Service service;

    public ServiceModule(Service service) {
        this.service = service;
    }

    @Provides
    Context provideContext() {
        // Returns the Service object itself, not its application context as AppModule does; code
        // injected with this Context holds the service.
        return service;
    }

    @Provides
    CommandQueue provideCommandQueue(CommandQueueImpl impl) {
        return impl;
    }

    @Provides
    CommandProcessor provideCommandProcessor(VideoTaskManager cp) {
        // The VideoTaskManager argument is returned as the CommandProcessor, so this compiles only
        // while VideoTaskManager is assignable to CommandProcessor.
        return cp;
    }

    @Provides
    ProcessorPresenter<ProcessorView> provideProcessorPresenter(ProcessorPresenterImpl<ProcessorView> presenter) {
        return presenter;
    }
}
