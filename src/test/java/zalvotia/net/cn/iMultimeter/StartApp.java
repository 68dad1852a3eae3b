package zalvotia.net.cn.iMultimeter;

import org.junit.Test;

/**
 * The start in README: mvn -q test -Dtest=StartApp#start -Dreadings=...
 */
public class StartApp extends AppTest {

    @Test
    @Override
    public void start() {
        super.start();
    }
}
