from django.test import SimpleTestCase


class HomePageTests(SimpleTestCase):
    def test_home_page_greets(self):
        self.assertContains(self.client.get("/"), "Hello from Django")

    def test_unknown_page_is_not_found(self):
        self.assertEqual(self.client.get("/nowhere/").status_code, 404)
