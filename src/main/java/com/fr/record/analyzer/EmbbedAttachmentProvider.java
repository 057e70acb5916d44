/*
 * Lets ByteBuddyAgent attach through the virtual machine class that FineAssist found. It reports
 * itself available only when that class is non-null, and it offers no external attachment.
 */
package com.fr.record.analyzer;

import com.fr.jvm.assist.FineAssist;
import com.fr.third.net.bytebuddy.agent.ByteBuddyAgent;

/**
 * Provides the virtual machine class found by FineAssist.
 */
public class EmbbedAttachmentProvider implements ByteBuddyAgent.AttachmentProvider {

    /**
     * Package-private, so only code in this package creates it, such as
     * FineAnalyzer.findInstrumentation.
     */
    EmbbedAttachmentProvider() {
    }

    @Override
    public ByteBuddyAgent.AttachmentProvider.Accessor attempt() {
        return new ByteBuddyAgent.AttachmentProvider.Accessor() {
            @Override
            public boolean isAvailable() {
                return FineAssist.virtualMachineClass != null;
            }

            @Override
            public Class<?> getVirtualMachineType() {
                return FineAssist.virtualMachineClass;
            }

            @Override
            public ByteBuddyAgent.AttachmentProvider.Accessor.ExternalAttachment getExternalAttachment() {
                return ByteBuddyAgent.AttachmentProvider.Accessor.Unavailable.INSTANCE.getExternalAttachment();
            }
        };
    }
}
