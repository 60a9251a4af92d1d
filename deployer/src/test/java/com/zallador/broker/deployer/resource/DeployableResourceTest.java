package com.zallador.broker.deployer.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.resource.impl.Context;
import com.zallador.broker.deployer.resource.impl.JMSDestination;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DeployableResourceTest {

	private static List<DeployableResource> children(DeployableResource parent) {
		List<DeployableResource> list = new ArrayList<DeployableResource>();
		for (DeployableResource c = parent.getFirstChild(); c != null && list.size() < 10; c = c.getNextSibling()) {
			list.add(c);
		}
		return list;
	}

	@Test
	void parentAndSiblingLinksFollowSetParentAndAdoptRoot() throws Exception {
		Context root = new Context();
		JMSDestination a = new JMSDestination(root), b = new JMSDestination(root), c = new JMSDestination(root),
				d = new JMSDestination(root);
		Context other = new Context(root);
		for (DeployableResource r : new DeployableResource[] { a, b, c, d, other }) {
			r.setParent(root);
		}
		assertEquals(List.of(a, b, c, d, other), children(root));
		assertSame(root, b.getParent());

		// Re-parenting unlinks the node from its old parent's chain, in the middle and at the head.
		b.setParent(other);
		assertEquals(List.of(a, c, d, other), children(root));
		a.setParent(other);
		assertEquals(List.of(c, d, other), children(root));
		assertEquals(List.of(b, a), children(other));
		// Setting the same parent again moves the node to the end of the chain.
		c.setParent(root);
		assertEquals(List.of(d, other, c), children(root));

		// A parent from another tree, and a root that is not a root, are refused with 1030.
		Context foreignRoot = new Context();
		JMSDestination stranger = new JMSDestination(foreignRoot);
		DeployerRuntimeException e = assertThrows(DeployerRuntimeException.class, () -> stranger.setParent(root));
		assertTrue(e.getMessage().contains(".11.1030]"), e.getMessage());
		e = assertThrows(DeployerRuntimeException.class, () -> stranger.adoptRoot(other));
		assertTrue(e.getMessage().contains(".11.1030]"), e.getMessage());

		// adoptRoot passes a root down to the children and replaces a root already set.
		Context top = new Context();
		Context mid = new Context();
		JMSDestination leaf = new JMSDestination();
		leaf.setParent(mid);
		mid.adoptRoot(top);
		assertSame(top, mid.getRoot());
		assertSame(top, leaf.getRoot());
		stranger.adoptRoot(top);
		assertSame(top, stranger.getRoot());
	}

	@Test
	void exportTaskCompletesWhenTheExportFails() throws Exception {
		// With no writer the export fails; the waiting thread is still released.
		DeployableResource.ExportTask task = new DeployableResource.ExportTask(new Context(), null);
		Thread exporter = new Thread(task);
		exporter.start();
		assertTimeoutPreemptively(Duration.ofSeconds(5), task::waitForCompletion);
	}
}
