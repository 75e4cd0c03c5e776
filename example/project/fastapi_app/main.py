from fastapi import FastAPI

api = FastAPI()


@api.get("/items/{item_id}")
def read_item(item_id: int):
    return {"item_id": item_id}


@api.post("/items/")
def create_item(item: dict):
    return item
