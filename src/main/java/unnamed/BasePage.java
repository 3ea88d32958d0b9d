package unnamed;

/**
 * 标记接口：加载页（例如 LoginPage），它们关闭时延迟 50 ms 移除
 */
public interface BasePage {
}
