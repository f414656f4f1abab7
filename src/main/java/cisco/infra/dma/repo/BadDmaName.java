package cisco.infra.dma.repo;

/**
 * Thrown when Maven coordinates name no project of the DMA repo.
 */
public class BadDmaName extends Exception {

	public BadDmaName(String message) {
		super(message);
	}

}
