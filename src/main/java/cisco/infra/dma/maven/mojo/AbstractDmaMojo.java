package cisco.infra.dma.maven.mojo;

import org.apache.maven.plugin.AbstractMojo;

/**
 * Base class of the DMA goals.
 */
public abstract class AbstractDmaMojo extends AbstractMojo {

}
