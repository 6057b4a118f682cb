// Stand-in for the maker's swim.api.agent.Agent: the callbacks a host calls on an agent.
package swim.api.agent;

public interface Agent {

  AgentContext agentContext();

  void didStart();

  void willStop();

  void didFail(Throwable error);

}
